/*
 * Lists one of four kinds of entries (member groups, project steps, consultation types or risk
 * types), fetches them from a CompanyApi list endpoint, and lets the user edit, delete or reorder
 * an entry from a dialog. The flags isChat, isRask and isProcess choose the kind, and with it the
 * endpoint, the JSON keys and the editor titles, so they must be set through setPRC or onAttach
 * before findID runs. Network calls run on pool threads. They write to the shared Vector groups
 * and post UPDATA_LISTVIEW to mHandler, which calls updateListView, while progress and error codes
 * go to parentHandler. Editing, adding and reordering happen in other activities, and
 * onActivityResult merges their results into groups through parseData or replaces the list
 * outright.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.DragListViewActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.ProjectPropertyManageActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.UserCatelogotyEditActivity;
import cn.com.zalrifen.decoration.adapter.ProjectEditParticipantOrVedioAdapter;
import cn.com.zalrifen.decoration.domain.ChatType;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Process;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.interfaces.UserGroupsOrProcess;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户组类型管理 fragment
 */
public class UserCatelogoryManageFragment extends BaseFragment {

	/**
	 * Codes for mHandler only. The SHOW_PROGRESSBAR, HIDE_PROGRESS and SHOW_ALL_MESSAGE sent to
	 * parentHandler are a separate set.
	 */
	private final int UPDATA_LISTVIEW = 0;
	/**
	 * msg.obj carries the entry to delete. The handler passes it to delUserCateLogory, which then
	 * starts its own pool thread.
	 */
	private final int DELUSERCATELOGOTY = 1;

	/**
	 * 用户组类型管理 ListView
	 */
	private ListView lv_usercatelogorymanage;

	/**
	 * fragment 视图
	 */
	View layout;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				updateListView(adapter, groups, getActivity());
				break;
			case DELUSERCATELOGOTY:
				if (msg.obj != null
						&& msg.obj instanceof UserGroupsOrProcess)
					delUserCateLogory((UserGroupsOrProcess) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Worker threads (the list fetch and deletes) and dialog and result callbacks all use this
	 * Vector, which synchronizes each single call. It stays null until parseData first runs.
	 */
	Vector<UserGroupsOrProcess> groups;

	/**
	 * groups 数据对应的ListView Adapter
	 */
	ProjectEditParticipantOrVedioAdapter adapter;


	/**
	 * The index of each label is the which value that setOnClick tests: 0 edits, 1 deletes, 2
	 * moves. Reordering this array changes which action each label triggers.
	 */
	String[] items = { "编辑", "删除", "移动" };

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.activity_usercatelogorymanage,
				container, false);

		return layout;
	}

	/**
	 * For a member group no flag extra is sent, so the editor sees the same extras as with all
	 * flags false.
	 */
	public void addNewCatelogry() {
		Intent intent = new Intent(getActivity(), UserCatelogotyEditActivity.class);
		if (isChat) {
			intent.putExtra("title", "添加会商类型");
			intent.putExtra("isChat", isChat);
		} else if (isRask) {
			intent.putExtra("title", "添加风险类型");
			intent.putExtra("isRask", isRask);
		} else if (isProcess) {
			intent.putExtra("title", "添加项目工序");
			intent.putExtra("isProcess", isProcess);
		} else {
			intent.putExtra("title", "添加用户组");
		}
		// Request code 103 is shared with editing. onActivityResult ignores the request code and
		// branches on the result code, so the editor decides whether its result is treated as an
		// edit (103) or an add (104).
		startActivityForResult(intent, 103);
	}

	/**
	 * 删除用户组或工序
	 * 
	 * @param group
	 */
	protected void delUserCateLogory(final UserGroupsOrProcess group) {

		ELog.i(getClass(), "group=" + group);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String method = null;
				String id = null;
				int table_id = -1;
				// The endpoint is chosen by the runtime type of the entry, not by the flags. An
				// entry of none of the four types leaves method and id null and table_id -1, and
				// these go into completeUrl as they are.
				if (group instanceof MemberGroup) {
					//用户组
					method = "MemberGroupRemove";
					id = "MemberGroupID";
					table_id = ((MemberGroup) group).getMemberGroupID();
				} else if (group instanceof Process) {
					//工序
					method = "ItemStepRemove";
					table_id = ((Process) group).getItemStepID();
					id = "ItemStepID";
				} else if (group instanceof ChatType) {
					//会商类型
					method = "ItemNotifTypeRemove";
					table_id = ((ChatType) group).getItemNotifTypeID();
					id = "ItemNotifTypeID";
				} else if (group instanceof RaskType) {
					//风险类型
					method = "ItemRiskTypeRemove";
					table_id = ((RaskType) group).getItemRiskTypeID();
					id = "ItemRiskTypeID";
				}

				// For a MemberGroup with ID 7, the path parts are "/CompanyApi/" and
				// "MemberGroupRemove", and the parameters are the stored credentials plus
				// MemberGroupID=7. table_id + "" turns the int into its decimal string.
				String urlStr = UtilsCompleteNetUrl.completeUrl(false, new String[] { "/CompanyApi/",
								method },
						new String[] { "VerifyUsername", "VerifyPassword", id },
						new String[] { MyApplication.user.getVerifyUsername(),
								MyApplication.user.getVerifyPassword(),
										table_id + "" });

				// SHOW_PROGRESSBAR and HIDE_PROGRESS to parentHandler bracket the request.
				// Sending HIDE_PROGRESS in finally keeps them paired even when parsing throws.
				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				GetNetHttpByGet net = new GetNetHttpByGet();
				String result = net.getNet(urlStr);
				EJSONObject json = new EJSONObject();

				try {
					// json.json(result, activity) reports success as a boolean. The cast requires
					// the host activity to be a BaseActivity.
					boolean success = json.json(result,
							(BaseActivity) getActivity());
					if (success) {
						// The entry posted from the dialog is the object held in groups, so remove
						// matches it. The refresh is posted rather than called because this runs
						// on a pool thread.
						groups.remove(group);
						mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
					}
				} catch (JSONException e) {
					// When parsing fails, groups stays unchanged, no refresh is posted, and only
					// the progress indicator is hidden.
					e.printStackTrace();
				} finally {
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);

				}
			}
		};
		UtilsTheadPool.runThead(r);
	}

	@Override
	public void findID() {
		// The adapter gets the MENBERGROUP edit type whichever kind the flags select.
		adapter = new ProjectEditParticipantOrVedioAdapter(getActivity(),
				ProjectEditParticipantOrVedioAdapter.TYPE_EDIT.MENBERGROUP);
		lv_usercatelogorymanage = (ListView) layout
				.findViewById(R.id.lv_usercatelogorymanage);
		lv_usercatelogorymanage.setAdapter(adapter);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				String urlStr = "";
				// The flags are tested in the order chat, risk, process, so if several are true
				// the first one wins. All false selects MemberGroupList.
				if(isChat){
					urlStr = "ItemNotifTypeList";
				}else if (isRask) {
					urlStr = "ItemRiskTypeList";
				} else if(isProcess){
					urlStr = "ItemStepList";
				}else {
					urlStr = "MemberGroupList";
				}
				// Unlike the delete call, this overload gets only path parts, with no credentials
				// or ID parameters.
				urlStr = UtilsCompleteNetUrl.completeUrl(new String[] { "/CompanyApi/", urlStr });

				parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				GetNetHttpByGet net = new GetNetHttpByGet();
				String result = net.getNet(urlStr);

				try {
					// isForResult false takes the list path, which appends the fetched entries to
					// groups.
					parseData(result, false,false);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				}

			}
		};
		UtilsTheadPool.runThead(r);

	}
	
	/**
	 * Three flags choose the managed kind. setPRC or onAttach sets them, and every branch in this
	 * class tests them in the order chat, risk, process, with the remaining case being member
	 * groups.
	 */
	private boolean isProcess;
	private boolean isRask;
	private boolean isChat;


	/**
	 * 解析 json 数据
	 * 
	 * @param result
	 * @throws JSONException
	 */
	protected void parseData(String result, boolean isForResult,boolean isAdd)
			throws JSONException {
		// The list path appends without clearing, so a second fetch adds its entries after the
		// existing ones.
		if (groups == null) {
			groups = new Vector<UserGroupsOrProcess>();
		}

		// Index 0 is the key of the single object in an editor result, 1 is the array key in a
		// list response, 2 is the ID field and 3 is the name field.
		String[] jsonKeys = null;
		if(isChat){
			jsonKeys = new String[]{"ItemNotifType","ItemNotifTypes","ItemNotifTypeID","Name"};
		}else if (isRask) {
			jsonKeys = new String[]{"ItemRiskType","ItemRiskTypes","ItemRiskTypeID","Name"};
		} else if (isProcess) {
			jsonKeys = new String[]{"ItemStep","ItemSteps","ItemStepID","Name"};
		} else {
			jsonKeys = new String[]{"MemberGroup","MemberGroups","MemberGroupID","Name"};
		}
		
		EJSONObject json = new EJSONObject();
		if (isForResult) {
			// An editor result holds one object. Its ID is converted with
			// Compatibility.compatibility_INT and its name is read as a string.
			Object obj = json.json(result, jsonKeys[0]);
			JSONObject jsonObj = (JSONObject) obj;
			Object mGroup = null;
			if (isChat) {
				mGroup = new ChatType();
                ((ChatType)mGroup).setItemNotifTypeID(Compatibility.compatibility_INT(jsonObj.get(jsonKeys[2])));
                ((ChatType)mGroup).setName(jsonObj.getString(jsonKeys[3]));
			} else if (isRask) {
				mGroup = new RaskType();
                ((RaskType)mGroup).setItemRiskTypeID(Compatibility.compatibility_INT(jsonObj.get(jsonKeys[2])));
                ((RaskType)mGroup).setName(jsonObj.getString(jsonKeys[3]));
			}else if (isProcess) {
				mGroup = new Process();
                ((Process)mGroup).setItemStepID(Compatibility.compatibility_INT(jsonObj.get(jsonKeys[2])));
                ((Process)mGroup).setName(jsonObj.getString(jsonKeys[3]));
			}else {
				mGroup = new MemberGroup();
                ((MemberGroup)mGroup).setMemberGroupID(Compatibility.compatibility_INT(jsonObj.get(jsonKeys[2])));
                ((MemberGroup)mGroup).setName(jsonObj.getString(jsonKeys[3]));
			}
			// Edit path: each entry in groups with the same ID takes the new name, and its order
			// is set to its current index. An edited entry at index 2 gets order 2.
			if(!isAdd)
			for (int i = 0; i < groups.size(); i++) {
				UserGroupsOrProcess group = groups.get(i);
				if (group instanceof MemberGroup) {
					if(((MemberGroup) group).getMemberGroupID() == ((MemberGroup)mGroup).getMemberGroupID()){
						((MemberGroup) group).setDisplayOrder(i);
						((MemberGroup) group).setName(((MemberGroup)mGroup).getName());
					}
				} else if (group instanceof Process) {
					if(((Process) group).getItemStepID() == ((Process)mGroup).getItemStepID()){
						((Process) group).setOrder(i);
						((Process) group).setName(((Process)mGroup).getName());
					}
				} else if (group instanceof ChatType) {
					if(((ChatType) group).getItemNotifTypeID() == ((ChatType)mGroup).getItemNotifTypeID()){
						((ChatType) group).setOrder(i);
						((ChatType) group).setName(((ChatType)mGroup).getName());
					}
				} else if (group instanceof RaskType) {
					if(((RaskType) group).getItemRiskTypeID() == ((RaskType)mGroup).getItemRiskTypeID()){
						((RaskType) group).setOrder(i);
						((RaskType) group).setName(((RaskType)mGroup).getName());
					}
				}
			}else {
				// Add path: the new entry's order is the size before the add, so with 3 entries it
				// gets order 3 and lands at index 3.
				if(mGroup instanceof ChatType)
				((ChatType)mGroup).setOrder(groups.size());
				else if(mGroup instanceof RaskType)
				((RaskType)mGroup).setOrder(groups.size());
				else if(mGroup instanceof Process)
				((Process)mGroup).setOrder(groups.size());
				else
				((MemberGroup)mGroup).setDisplayOrder(groups.size());
				groups.add((UserGroupsOrProcess)mGroup);
			}
			// The shared refresh after the if/else posts another UPDATA_LISTVIEW, so the result
			// path sends two refreshes.
			mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
		} else {
			// List path. A null result sends SHOW_ALL_MESSAGE to parentHandler; a String result
			// sends it with that text. Both return without refreshing the list.
			Object obj = json.json(result,jsonKeys[1]);
			if (obj == null) {
				parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
				return;
			}

			if (obj instanceof String) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,obj);
				return;
			}

			// Each array element becomes one entry appended in server order. No order field is set
			// on this path.
			JSONArray jArray = (JSONArray) obj;
			for (int i = 0; i < jArray.length(); i++) {
				if(isChat){
					ChatType group = new ChatType();
	                group.setItemNotifTypeID(Compatibility.compatibility_INT(jArray.getJSONObject(i).get(jsonKeys[2])));
					group.setName(jArray.getJSONObject(i).getString(jsonKeys[3]));
					groups.add(group);
				}else if (isRask) {
					RaskType group = new RaskType();
	                group.setItemRiskTypeID(Compatibility.compatibility_INT(jArray.getJSONObject(i).get(jsonKeys[2])));
					group.setName(jArray.getJSONObject(i).getString(jsonKeys[3]));
					groups.add(group);
				}else if (isProcess) {
					Process group = new Process();
	                group.setItemStepID(Compatibility.compatibility_INT(jArray.getJSONObject(i).get(jsonKeys[2])));
					group.setName(jArray.getJSONObject(i).getString(jsonKeys[3]));
					groups.add(group);
				}else {
					MemberGroup group = new MemberGroup();
					group.setMemberGroupID(Compatibility.compatibility_INT(jArray.getJSONObject(i).get(jsonKeys[2])));
					group.setName(jArray.getJSONObject(i).getString(jsonKeys[3]));
					groups.add(group);
				}
			}
		}
		mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
	}

	@Override
	public void setOnClick() {
		// A tap on a row opens a dialog with Cancel as its positive button and the three actions
		// in items. position is captured as final so the action callbacks can read the tapped
		// entry from groups.
		lv_usercatelogorymanage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								getActivity())
								.setPositiveButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (which == 0) {
													Intent intent = new Intent(
															getActivity(),
															UserCatelogotyEditActivity.class);
													if (isChat) {
														intent.putExtra("title", "会商类型编辑");
														intent.putExtra("isChat", isChat);
													} else if (isRask) {
														intent.putExtra("title", "风险类型编辑");
														intent.putExtra("isRask", isRask);
													} else if(isProcess){
														intent.putExtra("title","项目工序编辑");
														intent.putExtra("isProcess",isProcess);
													} else {
														intent.putExtra("title","用户组编辑");
													}
													intent.putExtra(
															"userCatelogory",
															groups
																	.get(position));
													// Edit reuses request code 103. The editor receives
													// the tapped entry under "userCatelogory".
													startActivityForResult(
															intent, 103);
												} else if (which == 1) {
													// Delete is posted to mHandler with the tapped entry
													// and starts with no further confirmation.
													EMessage.obtain(mHandler, DELUSERCATELOGOTY, groups.get(position));
												} else if(which == 2){
													// The sort activity receives the tapped entry and
													// the whole groups Vector. The member-group branch
													// sends isProcess false explicitly, and its result
													// comes back with result code 102.
													Intent intent = new Intent(getActivity(), DragListViewActivity.class);
													if(isChat){
														intent.putExtra("title", "会商类型排序");
														intent.putExtra("isChat", true);
													} else if(isRask){
														intent.putExtra("title", "风险类型排序");
														intent.putExtra("isRask", true);
													} else if(isProcess){
														intent.putExtra("title", "项目工序排序");
														intent.putExtra("isProcess", true);
													} else {
														intent.putExtra("title", "用户组排序");
														intent.putExtra("isProcess", false);
													}
													intent.putExtra("userCatelogory",groups.get(position));
													intent.putExtra("groups",groups);
													startActivityForResult(intent, 102);
												}
											}
										});
						AlertDialog mDialog = mBuilder.create();
						mDialog.show();
					}
				});
	}

	// 102: 排序结果；103: 编辑结果；104: 新增结果
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Branching below uses arg1, the result code; arg0, the request code, is only logged.
		super.onActivityResult(arg0, arg1, arg2);
		ELog.i(getClass(),"arg0=" + arg0 + ",arg1=" + arg1 + ",arg2=" + arg2);
		// Result 102 replaces groups with the returned list in its new order. Orders are set from
		// 1, so the first entry gets 1, while the add path in parseData counts from 0. Entries of
		// none of the four types are dropped.
		if (arg2 != null && arg1 == 102) {
			ArrayList<UserGroupsOrProcess> list = (ArrayList<UserGroupsOrProcess>) arg2.getSerializableExtra("data");
			ELog.i(getClass(),"list=" + list);
			if(list != null){
				groups.clear();
				for (int i = 0;i<list.size();i++) {
					UserGroupsOrProcess group = list.get(i);
					if(group instanceof MemberGroup){
						((MemberGroup) list.get(i)).setDisplayOrder(i+1);
						groups.add(list.get(i));
					}else if(group instanceof Process){
						((Process) list.get(i)).setOrder(i+1);
						groups.add(list.get(i));
					}else if(group instanceof ChatType){
						((ChatType) list.get(i)).setOrder(i+1);
						groups.add(list.get(i));
					}else if(group instanceof RaskType){
						((RaskType) list.get(i)).setOrder(i+1);
						groups.add(list.get(i));
					}
				}
			}
			// A null list leaves groups untouched, but a refresh is still posted.
			mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
			return;
		}
		// 103 updates an existing entry in place and 104 appends a new one, both through
		// parseData's result path. A parse error is only printed and groups stays as it was.
		if (arg2 != null && (arg1 == 103 || arg1 == 104)) {
			String resultString = arg2.getStringExtra("result");
			ELog.i(getClass(),"resultString=" + resultString);
            try {
                if (arg1 == 103) {
                    parseData(resultString, true,false);
                } else if(arg1 == 104){
					parseData(resultString, true,true);
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * The flags must be set before findID, because it reads them on its worker thread to pick the
	 * list endpoint.
	 */
	public void setPRC(boolean isProcess, boolean isRask, boolean isChat) {
		this.isProcess = isProcess;
		this.isRask = isRask;
		this.isChat = isChat;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		// With a ProjectPropertyManageActivity host, GX selects project steps and YHZ selects
		// member groups. Other values, and any other host, leave the flags as setPRC set them.
		if (activity instanceof ProjectPropertyManageActivity) {
			ProjectPropertyManageActivity pppa = (ProjectPropertyManageActivity) activity;
			ProjectPropertyManageActivity.TYPE_MANAGE type = pppa.getType();
			switch (type) {
				case GX:
					setPRC(true,false,false);
					break;
				case YHZ:
					setPRC(false,false,false);
					break;
			}
		}
	}

}
