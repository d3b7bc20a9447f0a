/*
 * Shows the user's member groups and contacts in an expandable list, and handles a tapped contact
 * according to the kind of activity hosting the fragment. onAttach picks the mode from the host
 * class and stores the static instance. initView builds the adapter over MyApplication.user's
 * groups and registers a content-change receiver, which onDestroy unregisters. setOnClick needs
 * findID to have set listView first; it reads the project from an edit host, loads contacts from
 * memory or the network and attaches the adapter. Groups and contacts live on MyApplication.user
 * and are shared, with each contact's choice flag marking a selected participant; updata_all_data
 * collects those flags and posts them to ProjectEditActivity.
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
import android.widget.ExpandableListView;

import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.OneProjectContact;
import cn.com.zalrifen.decoration.ProjectEditActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SelectContacts;
import cn.com.zalrifen.decoration.UserDetails;
import cn.com.zalrifen.decoration.UserInfoEditActivity;
import cn.com.zalrifen.decoration.UserManageActivity;
import cn.com.zalrifen.decoration.adapter.ProjectEditContactsAdapter;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.ContactList;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.UserOfChatRoom;
import cn.com.zalrifen.decoration.receiver.ContentMessageChangendReceiver;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;

/**
 * @desc 项目编辑参与成员的碎片
 */
public class ProjectEditParticipantFragment extends BaseFragment implements
		ContentMessageChangendReceiver.OnContentMessageChangendListener {

	/**
	 * Null until findID runs; setOnClick calls setAdapter on it, so findID must come first.
	 */
	private ExpandableListView listView;
	ProjectEditContactsAdapter adapter;
	View view;
	/** 刷新ListView */
	public final int UPDATA_LISTVIEW = 0;
	/**
	 * Built with no Looper, so it runs on the thread that constructed the fragment; the background
	 * fetch in getNet routes its refresh through it so that notifyDataSetChanged runs there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	/**
	 * Holds the ungrouped contacts (ID -1) and is kept between fetches, so
	 * completeGroupsAndContacts reuses the same object and refills it.
	 */
	private MemberGroup group;
	ProjectDetails projectDetails;
	ProjectEditActivity editActivity;
	/**
	 * Set in onAttach and stays null for an unrecognised host; null and EDIT both fall through to
	 * the choice-toggling branch in onChildClick.
	 */
	TYPE_ACTIVITY activityType;

	// 弹出操作菜单
	protected void showPopMenu(final Contact contact) {
		// Item 0 opens UserInfoEditActivity in edit mode for the contact with request code 100,
		// and item 1 opens the status dialog; the cancel button only dismisses.
		new AlertDialog.Builder(getActivity())
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setItems(new String[] { "用户编辑", "改变用户状态" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent intent = new Intent(getActivity(),
											UserInfoEditActivity.class);
									intent.putExtra("title", "用户资料编辑");
									intent.putExtra("isEdit", true);
									intent.putExtra("contacts", contact);
									startActivityForResult(intent, 100);
								} else {
									showUserStatu(contact);
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Doubles as the dialog's item labels and as the Status values sent to the server, so a
	 * label's position is the which index used in showUserStatu.
	 */
	String[] userStatu = new String[] { "未设", "正常", "待审", "待删" };

	protected void showUserStatu(final Contact contact) {
		new AlertDialog.Builder(getActivity())
				.setTitle("改变用户状态")
				.setItems(userStatu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							final int which) {
						// The request runs on a pool thread; which is final so the Runnable can
						// read the chosen label.
						UtilsTheadPool.runThead(new Runnable() {
							@Override
							public void run() {
								String url = UtilsCompleteNetUrl
										.completeUrl(
												false,
												new String[] {
														"/CompanyApi/",
														"MemberChangeStatus" },
												new String[] {
														"VerifyUsername",
														"VerifyPassword",
														"UserID", "Status" },
												new String[] {
														MyApplication.user
																.getVerifyUsername(),
														MyApplication.user
																.getVerifyPassword(),
														contact.getUserID()
																+ "",
														userStatu[which] });
								// The progress bar is shown before the request and hidden in
								// finally, so it also goes away when the response cannot be
								// parsed.
								parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
								GetNetHttpByGet getNetHttpByGet = new GetNetHttpByGet();
								String net = getNetHttpByGet.getNet(url);
								try {
									// The parsed Message value is not used, and the list is not
									// refreshed after a status change.
									new EJSONObject().json(net, "Message");
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									parentHandler.sendEmptyMessage(HIDE_PROGRESS);
								}
							}
						});
						dialog.dismiss();
					}

				}).create().show();
	}

	ContentMessageChangendReceiver contentMessageChangendReceiver;
	SelectContacts selectContacts;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_projecteditparticipant,
				container, false);
		/* 适配器 */

		adapter = new ProjectEditContactsAdapter(activity,
				MyApplication.user.getAllMemberGroups(), activityType);
		// Receives the static instance, which onAttach has already set because attachment precedes
		// view creation; the receiver calls back getContentChange.
		contentMessageChangendReceiver = new ContentMessageChangendReceiver(
				instance);
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(contentMessageChangendReceiver,
				contentMessageChangendReceiver.getIntentFilter());
		return view;
	}

	/** 单例模式 */
	public static ProjectEditParticipantFragment instance;

	public ProjectEditParticipantFragment() {

	}

	/**
	 * MAIN opens a contact's details, MANAGE shows the edit/status menu, SELECT passes the contact
	 * to SelectContacts, and EDIT toggles participant choice.
	 */
	public static enum TYPE_ACTIVITY {
		MAIN, EDIT, MANAGE, SELECT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when initView never ran, so there is nothing to unregister.
		if (contentMessageChangendReceiver != null) {
			getActivity().unregisterReceiver(contentMessageChangendReceiver);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only ProjectEditActivity supplies editActivity, which is the sole source of
		// projectDetails; only SelectContacts supplies selectContacts.
		if (activity instanceof ProjectEditActivity) {
			editActivity = (ProjectEditActivity) activity;
			activityType = TYPE_ACTIVITY.EDIT;
		} else if (activity instanceof MainActivity
				|| activity instanceof OneProjectContact) {
			activityType = TYPE_ACTIVITY.MAIN;
		} else if (activity instanceof UserManageActivity) {
			activityType = TYPE_ACTIVITY.MANAGE;
		} else if (activity instanceof SelectContacts) {
			activityType = TYPE_ACTIVITY.SELECT;
			selectContacts = (SelectContacts) activity;
		}
		instance = this;
	}

	/**
	 * Marks every contact whose UserID matches a project participant. Each group is scanned on its
	 * own, so a contact listed in several groups is marked in each. Marks left on the shared
	 * contacts by an earlier project are cleared first. Does nothing while projectDetails is null.
	 */
	private void getChoiceMember() {
		if (projectDetails != null) {
			for (int j = 0; j < MyApplication.user.getAllMemberGroups().size(); j++)
				for (Contact contact : MyApplication.user.getAllMemberGroups().get(j).getContacts())
					contact.setChoice(false);
			for (int i = 0; i < projectDetails.getParticipants().size(); i++) {
				for (int j = 0; j < MyApplication.user.getAllMemberGroups()
						.size(); j++) {
					Vector<Contact> contacts = MyApplication.user
							.getAllMemberGroups().get(j).getContacts();
					for (int k = 0; k < contacts.size(); k++) {
						// The break stops the scan of this group at its first matching UserID, so
						// a second copy of the same ID in one group stays unmarked.
						if (contacts.get(k).getUserID() == projectDetails
								.getParticipants().get(i).getUserID()) {
							contacts.get(k).setChoice(true);
							break;
						}
					}

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cached contacts are used only when the list is non-null and non-empty; otherwise they are
	 * fetched; message 1 follows the request's 0 either way. If the response is null, nothing is
	 * stored and no refresh is posted.
	 */
	private void getNet() {
		// 当前用户在内存中存有数据了
		if (MyApplication.user.getContacts() != null
				&& MyApplication.user.getContacts().size() != 0) {
			// 标记项目中已有的参与者
			getChoiceMember();
			EMessage.obtain(mHandler, UPDATA_LISTVIEW);
		}

		else
			UtilsTheadPool.runThead(new Runnable() {
				@Override
				public void run() {
					// Requests the whole address book with the stored credentials; nothing from
					// the project goes into this URL.
					String url = UtilsCompleteNetUrl
							.completeUrl(
									false,
									new String[] { "/CompanyApi/", "Contacts" },
									new String[] { "VerifyUsername",
											"VerifyPassword" },
									new String[] {
											MyApplication.user
													.getVerifyUsername(),
											MyApplication.user
													.getVerifyPassword() });
					GetNetHttpByGet getNetHttpByGet = new GetNetHttpByGet();
					// The bar is hidden straight after the request returns, before parsing,
					// whether or not a response arrived.
					parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					String net = getNetHttpByGet.getNet(url);
					parentHandler.sendEmptyMessage(HIDE_PROGRESS);
					if (net != null) {
						Gson gson = new Gson();
						// 实例化所有的通信录对象
						ContactList contactList = gson.fromJson(net,
								ContactList.class);
						ArrayList<MemberGroup> memberGroups = contactList
								.getMemberGroups();
						ArrayList<Contact> contacts = contactList.getMembers();
						// Groups are linked before being stored, so every screen reading
						// MyApplication.user sees contacts already placed in groups.
						completeGroupsAndContacts(memberGroups, contacts);
						MyApplication.user.setContacts(contacts);
						MyApplication.user.setAllMemberGroups(memberGroups);
						// Must follow setAllMemberGroups, because getChoiceMember marks contacts
						// in the stored group list.
						getChoiceMember();
						// 刷新ListView数据
						EMessage.obtain(mHandler, UPDATA_LISTVIEW);
					}
				}
			});
	}

	/**
	 * Links contacts and groups both ways: a contact is added to each group whose ID is in its
	 * getMemberGroupIDs, and that group is added to the contact's getMemberGroups. Contacts with
	 * no group IDs go into the shared ungrouped group instead.
	 */
	private void completeGroupsAndContacts(ArrayList<MemberGroup> memberGroups,
			ArrayList<Contact> contacts) {
		// 把所有id小于0的组去除
		for (int i = 0; i < memberGroups.size(); i++) {
			if (memberGroups.get(i).getMemberGroupID() < 0) {
				memberGroups.remove(i);
				// Steps back so the element shifted into slot i is checked; IDs [-1,-2,5] become
				// [-2,5] with i back at 0, then [5].
				i--;
			}
		}
		// The ungrouped group was removed above because its ID is negative; its old members are
		// cleared here, and it is re-added below only if some contact has no group.
		if (group != null && group.getContacts().size() > 0) {
			group.getContacts().clear();
		}
		/* 把联系人归属到各个组中 */
		for (int i = 0; i < contacts.size(); i++) {
			// 当前联系人不是任何组里的元素
			if (contacts.get(i).getMemberGroupIDs().size() == 0) {
				if (group == null) {
					group = new MemberGroup();
					group.setMemberGroupID(-1);
					group.setName("未分组");
					ELog.i("aaaqqqaa", "建立”未分组“");
				}
				// 把未分组添加到组容器中
				if (!memberGroups.contains(group)) {
					memberGroups.add(group);
				}
				// 把当前元素添加到 未分组 组中
				if (!group.getContacts().contains(contacts.get(i)))
					group.getContacts().add(contacts.get(i));
			}
			// 当前联系人有所隶属的组
			else {
				// An ID matching no remaining group adds nothing; the inner loop has no break, so
				// each group with a matching ID gets the contact.
				for (int j = 0; j < contacts.get(i).getMemberGroupIDs().size(); j++) {
					for (int k = 0; k < memberGroups.size(); k++) {
						if (memberGroups.get(k).getMemberGroupID() == contacts
								.get(i).getMemberGroupIDs().get(j)) {
							memberGroups.get(k).getContacts()
									.add(contacts.get(i));
							contacts.get(i).getMemberGroups()
									.add(memberGroups.get(k));
						}
					}
				}
			}

		}
	}

	/** 保存已选择的参与者 */
	Vector<Contact> select_contacts;

	/**
	 * Collects chosen contacts from every group. A contact in several groups is added once, since
	 * isContent compares UserIDs. select_contacts is rebuilt on each call, so a contact
	 * deselected since the last call is left out.
	 */
	@Override
	public void updata_all_data() {
		super.updata_all_data();
		select_contacts = new Vector<Contact>();
		for (int i = 0; i < MyApplication.user.getAllMemberGroups().size(); i++) {
			// Read again on each pass; the loop bound uses the same list.
			ArrayList<MemberGroup> all_groups = MyApplication.user
					.getAllMemberGroups();
			MemberGroup g = all_groups.get(i);
			Vector<Contact> contacts = g.getContacts();
			for (int j = 0; j < contacts.size(); j++) {
				if (contacts.get(j).isChoice()) {// 当前联系人被选
					if (!isContent(contacts.get(j)))// 集合中没有这条记录则添加
						select_contacts.add(contacts.get(j));
				}
			}
		}
		// Depends on ProjectEditActivity.instance being set; the selection goes out as the object
		// with the value 7, while the device fragment sends 6 for its own list.
		EMessage.obtain(ProjectEditActivity.instance.mHandler, ProjectEditActivity.PROJECTDETAILS_CONTANTCHANGE,
				7, select_contacts);
	}

	/**
	 * Linear scan by UserID, so select_contacts must already be created, as updata_all_data does
	 * before its first call.
	 */
	private boolean isContent(Contact contact) {
		boolean b = false;
		for (int i = 0; i < select_contacts.size(); i++) {
			if (select_contacts.get(i).getUserID() == contact.getUserID()) {
				b = true;
				break;
			}
		}
		return b;
	}

	@Override
	public void setOnClick() {
		// Other hosts leave projectDetails null, so getChoiceMember marks nothing for them.
		if (editActivity != null)
			projectDetails = editActivity.getProjectDetails();

		// The fetch branch of getNet returns before data arrives; the adapter is attached at once
		// and refreshed later through mHandler.
		getNet();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The contact is wrapped in the domain Handler type with its name and UserID, not
				// the android.os Handler.
				if (activityType == TYPE_ACTIVITY.SELECT) {
					// 获取当前联系人对象
					Contact contact = (Contact) adapter.getChild(
							groupPosition, childPosition);
					// 设置联系人数据
					selectContacts
							.setContactsName(new cn.com.zalrifen.decoration.domain.Handler(
									contact.getName(), contact.getUserID()));
				} else if (activityType == TYPE_ACTIVITY.MANAGE) {
					Contact contact = (Contact) adapter.getChild(
							groupPosition, childPosition);
					showPopMenu(contact);
				} else if (activityType == TYPE_ACTIVITY.MAIN) {
					Contact contact = (Contact) adapter.getChild(
							groupPosition, childPosition);

					/* 设置聊天室数据 */
					MyApplication.user.setChatRoomData(0, contact.getUserID(),
							1);
					// 点击的是自己
					if (contact.getUserID() == MyApplication.user.getUserID()) {
						// A tap on the current user opens their own details, with their local head
						// path.
						Intent intent = new Intent(getActivity(),
								UserDetails.class);
						intent.putExtra("title", "个人信息");
						intent.putExtra("userID", MyApplication.user.getUserID());
						intent.putExtra("head", MyApplication.user.getLocationPath());
						startActivity(intent);
					} else {
						// Each tap on another contact appends two entries, the current user
						// flagged true and the contact flagged false.
						MyApplication.user.getUserOfChatRooms().add(
								new UserOfChatRoom(MyApplication.user
										.getUserID(), MyApplication.user
										.getUserType(), 0, MyApplication.user
										.getName(), true, MyApplication.user
										.getLocationPath(), MyApplication.user
										.getHeadPath()));
						MyApplication.user.getUserOfChatRooms().add(
								new UserOfChatRoom(contact.getUserID(),
										contact.getUserType(), 0, contact
												.getDisplayName(), false,
										contact.getHeadLocation(), contact
												.getHead()));
						// 打开对方的个人资料
						Intent intent = new Intent(getActivity(),
								UserDetails.class);
						intent.putExtra("userID", contact.getUserID());
						intent.putExtra("title", contact.getName());
						intent.putExtra("head", contact.getHeadLocation());
						startActivity(intent);
					}
				} else {
					// Positions index MyApplication.user.getAllMemberGroups() directly, the list
					// the adapter was built from, and the contact's choice flag is flipped in
					// place.
					MyApplication.user.getAllMemberGroups()
							.get(groupPosition).getContacts()
							.get(childPosition)
							.setChoice(!MyApplication.user
									.getAllMemberGroups().get(groupPosition)
									.getContacts().get(childPosition)
									.isChoice());
					// A group is checked only when every one of its contacts is chosen. With 3 of
					// 3 chosen it is checked; with 2 of 3 it is not (isChecked counts them;
					// setChecked(false) would unchoose the whole group).
					int countChoice = 0;
					for (int i = 0; i < MyApplication.user
							.getAllMemberGroups().get(groupPosition)
							.getContacts().size(); i++) {
						Contact contact = MyApplication.user
								.getAllMemberGroups().get(groupPosition)
								.getContacts().get(i);
						if (contact.isChoice()) {
							countChoice++;
						}
					}
					if (countChoice == MyApplication.user
							.getAllMemberGroups().get(groupPosition)
							.getContacts().size()) {
						MyApplication.user.getAllMemberGroups()
								.get(groupPosition).setChecked(true);
					}
					// Redraws so the changed check marks show.
					mHandler.sendEmptyMessage(UPDATA_LISTVIEW);
				}

				// Returning true marks every child click as handled.
				return true;
			}
		});
	}

	@Override
	public void findID() {
		// Needs the view inflated in initView.
		listView = (ExpandableListView) view
				.findViewById(R.id.lv_projecteditparticipant);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ELog.i("ProjectEditParticipantFragment", "data=" + data);
		if (resultCode == 100 && data != null) {
			String result = data.getStringExtra("result");
		}
	}

	@Override
	public void getContentChange() {
		// Callback from the content-change receiver; it only redraws the current data.
		EMessage.obtain(mHandler, UPDATA_LISTVIEW);
	}

}
