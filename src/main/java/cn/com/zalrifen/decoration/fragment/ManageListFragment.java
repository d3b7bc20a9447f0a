/*
 * Shows a pull-to-refresh list of projects fetched page by page from the server, and each row can
 * expand to a live video player and a contact list. onAttach picks the mode: SHOW for a host
 * implementing MapViewByGaoDeFragment.setDate, EDIT for ProjectManageActivity. Network work runs
 * on pool threads, which fill the shared projectList and post to mHandler so the list is rebound
 * on the main thread. Broadcast receivers registered in initView and setOnClick feed project
 * edits, unread notices and search results back into that same projectList, and onDestroy must
 * unregister them all. Chat-server callbacks turn the latest chat messages into notification
 * broadcasts.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.com.zalrifen.decoration.ChatActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.ProjectDetailsActivity;
import cn.com.zalrifen.decoration.ProjectEditActivity;
import cn.com.zalrifen.decoration.ProjectForumActivity;
import cn.com.zalrifen.decoration.ProjectManageActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SqCtoPlayer;
import cn.com.zalrifen.decoration.UserDetails;
import cn.com.zalrifen.decoration.adapter.ManageListFragmentAdapter2;
import cn.com.zalrifen.decoration.adapter.ManageListItemContactsFragmentAdapter;
import cn.com.zalrifen.decoration.domain.Company;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.Contractor;
import cn.com.zalrifen.decoration.domain.Device;
import cn.com.zalrifen.decoration.domain.DoMainNameAndID;
import cn.com.zalrifen.decoration.domain.ItemCategory;
import cn.com.zalrifen.decoration.domain.ItemStep;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.domain.NotifacationDomain;
import cn.com.zalrifen.decoration.domain.NotifacationDomain.TYPE_NOTIFACATION;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.ProjectList;
import cn.com.zalrifen.decoration.domain.RaskType;
import cn.com.zalrifen.decoration.domain.RecentContact;
import cn.com.zalrifen.decoration.domain.SearchCondition;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.interfaces.Location;
import cn.com.zalrifen.decoration.receiver.FindProjectReciver;
import cn.com.zalrifen.decoration.receiver.MainTagChangeReciver;
import cn.com.zalrifen.decoration.receiver.NotifacationReceiver;
import cn.com.zalrifen.decoration.receiver.ProjectMsgChangedReceiver;
import cn.com.zalrifen.decoration.server.ChatWithSer;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.StepComparator;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.decoration.view.MyProcessView;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.LoginInfo;
import cn.com.zalrifen.vedio.interfaces.CompleteScreenShotListener;
import cn.com.zalrifen.vedio.utils.CommonFunc;

import com.common.view.GLLivePreview;
import com.common.view.MyRelativeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目列表片段
 */
public class ManageListFragment extends BaseFragment implements
		XListView.IXListViewListener, ManageListFragmentAdapter2.OnMyClickListener,
		ProjectMsgChangedReceiver.ProjectMsgChangedListener, CompleteScreenShotListener,
		NotifacationReceiver.ProjectNotifacationChangeListener,GetImageCompleteListener,ChatWithSer.OnConnectChatServerLinstener,MainTagChangeReciver.OnMainTagChangeListener,FindProjectReciver.OnFindProjectListener {
	/**
	 * Set in onAttach and handed out as the listener for the adapter, the notification receiver
	 * and the chat connection, so it always refers to the most recently attached instance.
	 */
	public static ManageListFragment instance;

	private String Tag = "ManageListFragment";
	/**
	 * What codes mHandler understands: UPDATE_LISTVIEW rebinds the adapter and LOAD_COMPLETE ends
	 * the XListView pull state.
	 */
	private static final int UPDATE_LISTVIEW = 0;
	private static final int LOAD_COMPLETE = 1;
	private RadioGroup radioGroup;
	/**
	 * Chat connection made anew by each checkChatRoomNewMsg call; it is closed in endGetLastMsg or
	 * onReconnectError.
	 */
	ChatWithSer ser;


	/**
	 * Created on the thread that builds the fragment, so its messages are handled there;
	 * background threads post here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LISTVIEW:
				// projectList stays null when the first download or parse fails, so a rebind
				// request can arrive with nothing to show.
				if (projectList != null && projectList.getItems() != null) {
					updateListView(adapter, projectList.getItems(),getMyActivity());
				}
				break;
			case LOAD_COMPLETE:
				// Sent on every finishing path of onRefresh, onLoadMore and getItemByNet so the
				// pulled header or footer is always closed.
				xListView.onLoad();

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Set only by the one-argument constructor; getMyActivity prefers it over getActivity().
	 */
	private Activity activity;
	private View view;
	private XListView xListView;
	private RelativeLayout parent;

	/**
	 * Shared by pool threads and the main thread; null until the first successful parse, after
	 * which it is only merged into, edited or replaced in content.
	 */
	ProjectList projectList;
	ManageListFragmentAdapter2 adapter;
	private ListView contactListView;
	private MyRelativeLayout myll;

	ProjectMsgChangedReceiver projectMsgChangedReceiver;
	NotifacationReceiver projectNotifacationReceiver;

	public enum TYPE_ACTIVITY_PROJECT {
		SHOW, EDIT
	}

	private MyProcessView perMyProcessView;
	private RelativeLayout rl_main_managelist;
	
	/**
	 * Decided in onAttach; it chooses search filtering, map updates and whether an item click
	 * opens details or the editor.
	 */
	TYPE_ACTIVITY_PROJECT	activity_PROJECT;
	
	
	/**
	 * Host callbacks for the search condition and map locations; assigned only in SHOW mode, and
	 * every SHOW path in this class relies on it being non-null.
	 */
	MapViewByGaoDeFragment.setDate date;

	/**
	 * Player inside the currently expanded row; only one exists at a time, and it is stopped
	 * before being replaced or hidden.
	 */
	private MyRelativeLayout playerWithSwitchButton;
	/**
	 * Index of the expanded row, read later by the contact adapter, the chat launch and the
	 * tag-change handlers.
	 */
	private int curPosition;
	MainTagChangeReciver mainTagChangeReciver;
	FindProjectReciver findProjectReciver;
	
	/**
	 * Needed when the framework recreates the fragment itself; activity then stays null and
	 * getMyActivity falls back to getActivity().
	 */
	public ManageListFragment() {
	}

	public ManageListFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = this;
		if(activity instanceof MapViewByGaoDeFragment.setDate){
			date=(MapViewByGaoDeFragment.setDate)activity;
			activity_PROJECT = TYPE_ACTIVITY_PROJECT.SHOW;
		}else if (activity instanceof ProjectManageActivity){
			activity_PROJECT = TYPE_ACTIVITY_PROJECT.EDIT;
		}else{
			new ClassNotFoundException(Tag);
		}
	}

	
	/**
	 * Moves playback from one player layout to another: it stops the old preview, copies its play
	 * mode and sends the new layout message 4, the same code getAllDevice sends after setPlay to
	 * begin playing.
	 */
	private void startVedioByOrientation(MyRelativeLayout preLayout,
			MyRelativeLayout nextLayout) {
		preLayout.getGlLivePreview().stop(false);
		ELog.i("startVedioByOrientation", DataForSqcto.getInstance()
				.getMloginInfo().toString());
		nextLayout.setPlay(preLayout.getPlay());
		EMessage.obtain(nextLayout.mHandler, 4);

	}

	/**
	 * num is the page size. A positive maxID asks for items newer than it (pull refresh), and
	 * otherwise a positive minID asks for older ones (load more); with both at zero or below it
	 * fetches the first page. For example, onRefresh with top ID 42 builds
	 * ...&PullCount=10&MaxID=42, while onLoadMore with bottom ID 7 appends &MinID=7.
	 */
	private void getItemByNet(final int num, final int maxID, final int minID,
			final boolean isNeedPro) {

		UtilsTheadPool.runThead(new Runnable() {
			public void run() {
				String url = UtilsCompleteNetUrl.completeUrl(false,
						new String[] { "/ItemApi/", "ItemList" }, new String[] {
								"VerifyUsername", "VerifyPassword", "PullCount" },
						new String[] {
								MyApplication.user.getVerifyUsername(),
								MyApplication.user.getVerifyPassword(),
								num + "" });
				// maxID wins when both are positive, so only one paging bound is ever sent.
				if (maxID > 0) {
					url = url + "&MaxID=" + maxID;
				} else if (minID > 0) {
					url = url + "&MinID=" + minID;
				}

				// 判断是不是搜索
				if (TYPE_ACTIVITY_PROJECT.EDIT != activity_PROJECT) {

					if (date.getManageDate_Condition() != null) {
						SearchCondition condition = date.getManageDate_Condition();

						if (condition.getCategory() != null)
							url = url + "&ItemCategoryID="
									+ condition.getCategory().getItemCategoryID();
						// A status of -1 means no status filter.
						if (condition.getStatu() != -1)
							url = url + "&Stat=" + condition.getStatu();
						if (condition.getKeyWords() != null)
							url = url + "&Keyword=" + URLEncoder.encode(condition.getKeyWords());

						if (!Utils.isEmpty(condition.getProvince()))
							url = url + "&Province="
									+ URLEncoder.encode(condition.getProvince());

						if (!Utils.isEmpty(condition.getCity()))
							url = url + "&City="
									+ URLEncoder.encode(condition.getCity());

						if (!Utils.isEmpty(condition.getDirect()))
							url = url + "&District="
									+ URLEncoder.encode(condition.getDirect());
					}
					else{
						// With no stored condition yet, the host is given an empty SearchCondition
						// so later pages and searches have one to read.
						SearchCondition  condition = new SearchCondition ();
						date.setManageDate(null,condition);
					}
				}
				
				// Only the initial load from initView asks for the progress indicator; refresh and
				// load-more rely on the list's own header and footer.
				if (isNeedPro) {
					parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				}
				GetNetHttpByGet GetNet = new GetNetHttpByGet();
				// A blocking HTTP GET, acceptable here only because this runs on a pool thread.
				String json = GetNet.getNet(url);

				Gson gson = new Gson();
				// The first successful parse becomes the list. If parsing fails, projectList stays
				// null and the next call takes this branch again.
				if (projectList == null) {
					try {
						projectList = gson.fromJson(json, ProjectList.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Map locations, the chat check and the post check are started only after the
					// first load and only in SHOW mode.
					if (activity_PROJECT == TYPE_ACTIVITY_PROJECT.SHOW) {
						if (projectList != null && projectList.getItems() != null) {
							setMapLocations();
							checkChatRoomNewMsg();
							checkNewPost();
						}
					}
				} else {
					ProjectList tempProjectList = null;
					try {
						tempProjectList = gson.fromJson(json, ProjectList.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// 下拉刷新(MaxID)取到的新项目放在最前，加载更多放在最后
					if (tempProjectList != null && tempProjectList.getItems() != null)
						projectList.getItems().addAll(maxID > 0 ? 0 : projectList.getItems().size(), tempProjectList.getItems());
					if (activity_PROJECT == TYPE_ACTIVITY_PROJECT.SHOW) {
						setMapLocations();
					}
				}
				// These run even when the download failed, so the count broadcast is skipped by
				// its own null check, but the pull state and progress indicator are always
				// cleared.
				sendProjectNumChangedBroadCast();
				mHandler.sendEmptyMessage(LOAD_COMPLETE);
				parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				EMessage.obtain(mHandler, UPDATE_LISTVIEW);

			}

		});

	}

	/** 收集列表中各项目的经纬度，传给地图 */
	private void setMapLocations() {
		// One Location per project in list order, carrying its longitude, latitude and name; date
		// must be set, so only SHOW paths should reach here.
		Vector<Location> locations = new Vector<Location>();
		for (Project project : projectList.getItems()) {
			locations.add(new Location(project.getLongitude(), project.getLatitude(), project.getName()));
		}
		date.setMapDate(locations);
	}

	protected void checkNewPost() {
		// For each project it compares the last post ID stored in that project's preference file
		// with the server's MaxNoticeID. For example, stored 12 and server 15 broadcasts a
		// POST_PRIVATE notice carrying 15, while equal values send nothing.
		for (int i = 0; i < projectList.getItems().size(); i++) {
			Project project = projectList.getItems().get(i);
			int maxID = (int) UtilsSPWriteRead.readInfoFromSP(getMyActivity(),
					project.getSP_FileName(), project.getMaxPostIDKey(),
					UtilsSPWriteRead.TYPE_SP_WRITE.INT);
			int maxNoticeID = project.getMaxNoticeID();
			if (maxNoticeID > maxID) {
				NotifacationDomain domain = new NotifacationDomain(
						project.getItemID(), project.getMaxNoticeID(),
						TYPE_NOTIFACATION.POST_PRIVATE, 0);
				sendNotifacationBrodCast(domain);
			}

		}
	}

	/**
	 * 去聊天服务器中取最新信息
	 * 
	 */
	private void checkChatRoomNewMsg() {
	
		// Each call makes a new connection and logs in as the current user; the flow continues in
		// getLoginResult once the server answers.
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
			
				ser = new ChatWithSer(getActivity());
				ser.createSocket();
				ser.setOnLoginChatServerLinstener(instance);
				ser.mesLogin(MyApplication.user.getUserID());
			}
		});

	}

	/**
	 * 项目个数发生变化，广播
	 */
	private void sendProjectNumChangedBroadCast() {
		// Nothing is sent while the list is missing, so receivers only ever see a real count.
		if (projectList != null && projectList.getItems() != null) {
			Intent intent = new Intent(
					"cn.com.zalrifen.tj.receiver.ProjectNumChangedReceiver");
			intent.putExtra("curProjectNum", projectList.getItems().size());
			getMyActivity().sendBroadcast(intent);
		}

	}

	/**
	 * Looked up once from the inflated view and cached after that.
	 */
	private MyRelativeLayout getMyll() {
		if (myll == null) {
			myll = (MyRelativeLayout) view.findViewById(R.id.mll_managelist);
		}
		return myll;
	}

	@Override
	public void findID() {
		// view is assigned in initView, so this lookup is valid only after inflation.
		xListView = (XListView) view.findViewById(R.id.xlv_managelistfragment);
		rl_main_managelist = (RelativeLayout) view
				.findViewById(R.id.rl_main_managelist);
	}

	@Override
	public void onDestroy() {
		// These two receivers are created in setOnClick, hence the null checks. The two below are
		// created in initView and unregistered unguarded, so initView must have run.
		if (projectMsgChangedReceiver != null) {
			getMyActivity().unregisterReceiver(projectMsgChangedReceiver);
		}
		if (projectNotifacationReceiver != null) {
			getMyActivity().unregisterReceiver(projectNotifacationReceiver);
		}
		getMyActivity().unregisterReceiver(mainTagChangeReciver);
		getMyActivity().unregisterReceiver(findProjectReciver);
		super.onDestroy();
	}

	@SuppressLint({ "UseSparseArrays", "ClickableViewAccessibility" })
	@Override
	public void setOnClick() {
		// adapter is created in initView, so setOnClick must run after it; all four click kinds
		// route back to this fragment.
		adapter.setOnMyClickListener_arrow(instance);
		adapter.setOnMyClickListener_item(instance);
		adapter.setOnMyClickListener_ProjectForum(instance);
		adapter.setOnMyClickListener_allVedio(instance);

		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 禁止父控件拦截触摸事件
				xListView.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Project edits come in through getChangeProject, and unread changes through
		// getNewNotifacation and hadReadNotifacation.
		projectMsgChangedReceiver = new ProjectMsgChangedReceiver(this);
		getMyActivity().registerReceiver(projectMsgChangedReceiver,
				projectMsgChangedReceiver.getIntentFilter());

		projectNotifacationReceiver = new NotifacationReceiver(instance);
		getMyActivity().registerReceiver(projectNotifacationReceiver,
				projectNotifacationReceiver.getIntentFilter());

	}

	private boolean isRemoveMyll = false;
	int lenght = 0;

	/**
	 * 点击项目展开后，获取当前项目下所有视频的具体信息
	 * 
	 * @param position
	 *            当前点击的位置
	 * @param myRelativeLayout
	 *            播放视频的控件
	 */
	private void getAllDevice(final int position,
			final MyRelativeLayout myRelativeLayout) {
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
				// 获取所有设备
				if (DataForSqcto.getInstance().getmLoginInfo_ALL() == null
						|| DataForSqcto.getInstance().getmLoginInfo_ALL().devices.size() == 0) {
					// Downloaded only while the cache is missing or empty, so later expansions
					// reuse the same list.
					String ALL_DEVICES_NET_URL = cn.com.zalrifen.utils.UtilsCompleteNetUrl
							.completeUrl(
									cn.com.zalrifen.decoration.server.Const.HOSTIP_WS,
									new String[] { "/ItemApi/",	"ItemDeviceList" },
									new String[] { "VerifyUsername","VerifyPassword" },
									new String[] {	MyApplication.user.getVerifyUsername(),
													MyApplication.user.getVerifyPassword()});
					GetNetHttpByGet GetNet = new GetNetHttpByGet();
					String json = GetNet.getNet(ALL_DEVICES_NET_URL);
					DataForSqcto.getInstance().setmLoginInfo_ALL(
							CommonFunc.getLoginInfo(json));
				}

				if (DataForSqcto.getInstance().getMloginInfo() != null
						&& DataForSqcto.getInstance().getMloginInfo().devices != null) {
					// The previous selection is emptied before a new LoginInfo replaces it below.
					DataForSqcto.getInstance().getMloginInfo().devices.clear();
				}

				if (DataForSqcto.getInstance().getmLoginInfo_ALL() != null) {
					ArrayList<Device> devices = projectList.getItems()
							.get(position).getDevices();

					LoginInfo loginInfo = new LoginInfo();
					Vector<DeviceInfo> deviceInfos = new Vector<DeviceInfo>();
					Vector<DeviceInfo> info_ALL = DataForSqcto.getInstance()
							.getmLoginInfo_ALL().devices;
					// DeviceInfo ids are strings, so each numeric DeviceID is turned into text
					// before comparing: device 37 matches an entry whose id is "37". An entry is
					// added once for each matching project device.
					for (int i = 0; i < info_ALL.size(); i++) {
						for (int j = 0; j < devices.size(); j++) {
							if (info_ALL.get(i).id.equals(devices.get(j)
									.getDeviceID() + "")) {
								deviceInfos.add(info_ALL.get(i));
							}
						}
					}

					loginInfo.devices = deviceInfos;

					DataForSqcto.getInstance().setmLoginInfo(loginInfo);
					// Playback starts at the first matching device and its first channel.
					DataForSqcto.getInstance().setIndex(0);
					DataForSqcto.getInstance().setChannalNum(0);

					if (myRelativeLayout != null) {
						myRelativeLayout.getGlLivePreview()
								.setOnGLLivePreviewStopCompleteListener(
										new GLLivePreview.OnGLLivePreviewStopCompleteListener() {

											@Override
											public void OnStartStop() {
												// As soon as the preview starts stopping, the screen
												// is put back to portrait.
												getMyActivity()
														.setRequestedOrientation(
																ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											}

											@Override
											public void OnCompleteStop() {

											}
										});

						LoginInfo mloginInfo = DataForSqcto.getInstance()
								.getMloginInfo();
						// Message 4 starts real-time playback; message 0 carries text for the
						// layout to show instead, here that no video device has been added yet.
						if (mloginInfo != null && mloginInfo.devices.size()>0) {
								// 开始播放
								myRelativeLayout.setPlay(CamProperty.TYPE_PLAY.REAL_TIME);
								EMessage.obtain(myRelativeLayout.mHandler,
										4);
							

						} else {
							EMessage.obtain(myRelativeLayout.mHandler,
									0, "尚未添加任何视频设备");

						}

					}
				} else {
					// Reached when the full device list could not be fetched or parsed, so the
					// player shows a failure text.
					EMessage.obtain(myRelativeLayout.mHandler,
							0, "获取视频列表失败");

				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// A player exists only after a row with devices was expanded; leaving the screen stops its
		// stream.
		if (playerWithSwitchButton != null && parent != null) {
			playerWithSwitchButton.getGlLivePreview().stop(false);
		}
	}

	@Override
	public void onRefresh() {
		// With an empty list there is no newest ID to page from, so the pull state is simply
		// closed.
		if (adapter.getCount() == 0) {
			mHandler.sendEmptyMessage(LOAD_COMPLETE);
		} else {
			Object item = adapter.getItem(0);
			if (item != null && item instanceof Project) {

				Project project = (Project) item;
				ELog.i("onRefresh", "project=" + project.getName() + "ID="
						+ project.getItemID());
				// The first adapter item is the newest project, so its ID becomes MaxID; for top
				// ID 42 this calls getItemByNet(10, 42, -1, false).
				getItemByNet(10, project.getItemID(), -1, false);
			} else {
				mHandler.sendEmptyMessage(LOAD_COMPLETE);
			}

		}
	}

	@Override
	public void onLoadMore() {
		if (adapter.getCount() == 0) {
			mHandler.sendEmptyMessage(LOAD_COMPLETE);
		} else {
			// The last adapter item is the oldest loaded project, so its ID becomes MinID for the
			// next older page.
			Object item = adapter.getItem(adapter.getCount() - 1);
			if (item != null && item instanceof Project) {
				getItemByNet(10, -1, ((Project) item).getItemID(), false);
			} else {
				mHandler.sendEmptyMessage(LOAD_COMPLETE);
			}

		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onAttach has already set activity_PROJECT by now, so the adapter is built with the final
		// mode, and the first page of 20 is requested with the progress indicator.
		view = inflater.inflate(R.layout.fragment_managelist, container, false);
		adapter = new ManageListFragmentAdapter2(getMyActivity(),activity_PROJECT);
		getItemByNet(20, 0, 0, true);
		// The tag-change and search-result receivers are registered here and removed in onDestroy.
		mainTagChangeReciver = new MainTagChangeReciver(this);
		getMyActivity().registerReceiver(mainTagChangeReciver, mainTagChangeReciver.getIntentFilter());
		
		findProjectReciver = new FindProjectReciver(this);
		getMyActivity().registerReceiver(findProjectReciver, findProjectReciver.getIntentFilter());
		return view;
	}

	private Activity getMyActivity() {
		// A constructor-given activity takes priority; otherwise getActivity(), which is null
		// while detached, is returned.
		if (activity == null) {
			ELog.i("getMyActivity", "getActivity()=" + getActivity());
			return getActivity();
		} else {
			ELog.i("getMyActivity", "activity=" + activity);
			return activity;
		}
	}

	@Override
	public void onClick_arrow(final int position,
			final MyProcessView myProcessView, RelativeLayout parent,
			final RadioGroup radioGroup, boolean isStop) {

		ELog.i("onClick_arrow", "videoSize="
				+ projectList.getItems().get(position).getDevices().size()
				+ ",contactSize="
				+ projectList.getItems().get(position).getParticipants().size());

		
		if (perMyProcessView != null)
			perMyProcessView.setStop(true);
		if (myProcessView != null)
			myProcessView.startAnimation();

		if (isStop) {
			// 停止播放视频
			if (playerWithSwitchButton != null) {
				playerWithSwitchButton.getGlLivePreview().stop(false);
			}
		} else {
			// These are stored so changeMainTag and changeManageListTag can rebuild or clear the
			// same row later.
			this.parent = parent;
			this.curPosition = position;
			this.radioGroup = radioGroup;
			final RadioButton vedioB = (RadioButton) radioGroup
					.findViewById(R.id.rb_vedio_item_adapter_managlist_2);
			final RadioButton contactB = (RadioButton) radioGroup
					.findViewById(R.id.rb_contact_item_adapter_managlist_2);
			
			// Drops the previous player and contact list of this container before new ones are
			// added.
			parent.removeAllViews();
			// 初始化视频列表
			if (projectList.getItems().get(position).getDevices() != null
					&& projectList.getItems().get(position).getDevices().size() > 0) {
				// The earlier player is stopped before it loses its reference, so two streams
				// never run at once.
				if (playerWithSwitchButton != null) {
					playerWithSwitchButton.getGlLivePreview().stop(false);
				}
				playerWithSwitchButton = new MyRelativeLayout(getMyActivity());
				parent.addView(playerWithSwitchButton);
				vedioB.setChecked(true);
				// Devices are fetched only when the row is now expanded; collapsing leaves the new
				// player idle.
				if (projectList.getItems().get(curPosition).isIsExpand()) {
					// 如果在视频列表时候，只是点击收缩，停止播放；如果点击展开，需要获取设备信息。
					getAllDevice(position, playerWithSwitchButton);

				}
				vedioB.setEnabled(true);
			} else {
				vedioB.setEnabled(false);
				vedioB.setChecked(false);
			}

			// 初始化联系人列表
			if (projectList.getItems().get(position).getParticipants() != null
					&& projectList.getItems().get(position).getParticipants().size() > 0) {
				// The contact list is inserted at index 0 with an 80 dp left margin, so it sits
				// beneath the player and beside the radio buttons.
				initContactListView(radioGroup);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				 layoutParams.leftMargin = UtilsPic.Dp2Px(getMyActivity(), 80);
				parent.addView(contactListView, 0, layoutParams);
				// When a project has both devices and participants, the video tab stays selected.
				if (!vedioB.isChecked()) {
					contactB.setChecked(true);
				}
				contactB.setEnabled(true);
			} else {
				contactB.setChecked(false);
				contactB.setEnabled(false);
			}
			upDataContactLIstView();
		}
	}

	private void initContactListView(RadioGroup radioGroup) {
		// A new ListView is bound to the participants of the project at curPosition, so
		// curPosition must already be set.
		contactListView = new ListView(getMyActivity());
		contactListView.setDivider(null);
		contactListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 禁止父控件拦截触摸事件
				contactListView.getParent().requestDisallowInterceptTouchEvent(
						true);
				return false;
			}
		});
		ManageListItemContactsFragmentAdapter listItemContactsFragmentAdapter = new ManageListItemContactsFragmentAdapter(
				getMyActivity(),
				projectList.getItems().get(curPosition).getParticipants());
		contactListView.setAdapter(listItemContactsFragmentAdapter);
		listItemContactsFragmentAdapter
				.setOnMyClick_itemChildListener(onMyClick_itemChildListener);
		// This listener is attached only when the project has participants. Choosing video hides
		// the contacts, shows the player and fetches devices again, which restarts playback;
		// choosing contacts hides the player and stops its stream.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 显示视频列表
				case R.id.rb_vedio_item_adapter_managlist_2:
					if (contactListView != null) {
						contactListView.setVisibility(View.GONE);
					}
					if (playerWithSwitchButton != null) {
						playerWithSwitchButton.setVisibility(View.VISIBLE);
						getAllDevice(curPosition, playerWithSwitchButton);
					}

					break;
				// 显示联系人列表
				case R.id.rb_contact_item_adapter_managlist_2:
					if (contactListView != null) {
						contactListView.setVisibility(View.VISIBLE);
					}
					if (playerWithSwitchButton != null) {
						playerWithSwitchButton.setVisibility(View.GONE);
						playerWithSwitchButton.getGlLivePreview().stop(false);
					}

					break;
				default:
					break;
				}
			}

		});
	}

	@Override
	public void onClick_item(int position) {
		// SHOW mode opens the details screen with the list's Project. EDIT mode first downloads
		// the full details, because the editor needs a ProjectDetails.
		Project project = projectList.getItems().get(position);

		if (activity_PROJECT == TYPE_ACTIVITY_PROJECT.SHOW) {
			Intent intent = new Intent(getMyActivity(), ProjectDetailsActivity.class);
			intent.putExtra("project", project);
			intent.putExtra("title", "项目详情");
			startActivity(intent);
		} else {
			getNetItem(project);
		}
	}

	private void getNetItem(final Project pro) {
		UtilsTheadPool.runThead(new Runnable() {

			@Override
			public void run() {
				// Requests the single item by its ID; parseDate then builds the editor input from
				// the reply, and JSON errors are only printed.
				String url = UtilsCompleteNetUrl.completeUrl(false,
						new String[] { "/ItemApi/", "ItemInfo" }, new String[] {
								"VerifyUsername", "VerifyPassword", "ItemID" },
						new String[] {
								MyApplication.user.getVerifyUsername(),
								MyApplication.user.getVerifyPassword(),
								pro.getItemID() + "" });
				GetNetHttpByGet GetNet = new GetNetHttpByGet();
				String json = GetNet.getNet(url);
				try {
					parseDate(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void parseDate(String json) throws JSONException {
		// The reply's Item value arrives as null, a String or a JSON object. null shows a generic
		// message, a String is shown as the server's message, and only an object builds a
		// ProjectDetails and opens the editor.
		Object object = new EJSONObject().json(json, "Item");
		if (object == null) {

			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);

		} else if (!(object instanceof String)) {
			JSONObject jsonObject = (JSONObject) object;

			ProjectDetails project = new ProjectDetails();

			// Every getString, getInt and getJSONObject below throws JSONException on a missing
			// key, which aborts the parse before the editor starts.
			project.setItemID(Compatibility.compatibility_INT(jsonObject
					.getInt("ItemID")));
			project.setName(jsonObject.getString("Name"));
			project.setAddress(jsonObject.getString("Address"));

			project.setLongitude(Compatibility.compatibility_Float(jsonObject
					.get("Longitude")));
			project.setLatitude(Compatibility.compatibility_Float(jsonObject
					.get("Latitude")));

			cn.com.zalrifen.decoration.domain.Handler handler = new cn.com.zalrifen.decoration.domain.Handler();
			handler.setName(jsonObject.getJSONObject("Handler").getString(
					"Name"));
			handler.setUserID(jsonObject.getJSONObject("Handler").getInt(
					"UserID"));
			project.setHandler(handler);

			// 责任人
			Contractor contractor = new Contractor(jsonObject.getJSONObject(
					"Contractor").getString("Name"), jsonObject.getJSONObject(
					"Contractor").getInt("UserID"));

			project.setContractor(contractor);

			project.setPrivence(jsonObject.getString("Province"));

			project.setCity(jsonObject.getString("City"));

			project.setDirect(jsonObject.getString("District"));

			project.setStatus(Compatibility
					.compatibility_INT(jsonObject.get("Status")));

			project.setCreationDate(jsonObject.getString("CreationDate"));

			// 创建者
			JSONObject jsonObject_Creator = jsonObject.getJSONObject("Creator");
			DoMainNameAndID creator = new DoMainNameAndID(
					Compatibility.compatibility_INT(jsonObject_Creator
							.get("UserID")),
					jsonObject_Creator.getString("Name"));
			project.setCreator(creator);

			// 项目类别
			JSONObject jsonObject_ItemCategorys = jsonObject
					.getJSONObject("ItemCategory");
			ItemCategory itemCategory = new ItemCategory(
					Compatibility.compatibility_INT(jsonObject_ItemCategorys
							.get("ItemCategoryID")),

					jsonObject_ItemCategorys.getString("Name"));
			project.setItemCategory(itemCategory);

			project.setCycle(jsonObject.getString("Cycle"));

			project.setDescription(jsonObject.getString("Description"));

			project.setBeginTime(jsonObject.getString("BeginTime"));

			project.setEndTime(jsonObject.getString("EndTime"));

			project.setItemRiskLevel(jsonObject.getInt("ItemRiskLevel"));

			// 风险类别

			JSONObject jsonRiskType = jsonObject.getJSONObject("ItemRiskType");
			RaskType raskType = new RaskType();
			raskType.setItemRiskTypeID(jsonRiskType.getInt("ItemRiskTypeID"));
			raskType.setName(jsonRiskType.getString("Name"));

			project.setRaskType(raskType);

			// 公司信息
			Company company = new Company(Compatibility
					.compatibility_INT(jsonObject.getJSONObject("Company").get(
							"UserID")), jsonObject.getJSONObject("Company")
					.getString("Name"));

			project.setCompany(company);

			// 摄像头信息
			JSONArray jsonArrayDevices = jsonObject.getJSONArray("Devices");

			// Each device becomes a Device with its ID and name, appended to the details object's
			// own device list.
			for (int i = 0; i < jsonArrayDevices.length(); i++) {
				Device device = new Device(Compatibility
						.compatibility_INT(jsonArrayDevices.getJSONObject(i)
								.get("DeviceID")), jsonArrayDevices
						.getJSONObject(i).getString("Name"));
				project.getDevices().add(device);
			}

			// 节点信息
			JSONArray jsonArraySteps = jsonObject.getJSONArray("ItemSteps");

			for (int i = 0; i < jsonArraySteps.length(); i++) {
				JSONObject jsonStep = jsonArraySteps.getJSONObject(i);
				ItemStep itemStep = new ItemStep();
				itemStep.setItemStepID(jsonStep.getInt("ItemStepID"));
				itemStep.setName(jsonStep.getString("Name"));
				itemStep.setIcon(jsonStep.getString("Icon"));
				project.getItemStepIDs().add(itemStep);
			}

			// 联系人信息

			JSONArray jsonArrayCONTACTS = jsonObject.getJSONArray("Participants");

			for (int i = 0; i < jsonArrayCONTACTS.length(); i++) {
				Contact participant = new Contact(Compatibility
						.compatibility_INT(jsonArrayCONTACTS.getJSONObject(i)
								.get("UserID")), jsonArrayCONTACTS
						.getJSONObject(i).getString("Name"));
				// Participants already present, as judged by Contact.equals, are skipped, so a
				// repeated entry in the reply appears only once.
				if (!project.getParticipants().contains(participant)) {
					project.getParticipants().add(participant);
				}
			}

			Intent intent = new Intent(getMyActivity(),
					ProjectEditActivity.class);
			intent.putExtra("project", project);
			intent.putExtra("title", "项目编辑");
			// Started from the pool thread that ran the download.
			startActivity(intent);
		} else {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, object);
		}

	}

	@Override
	public void onClick_itemProjectForum(int position) {

		// Private post notices of this project are marked read before the forum opens.
		ArrayList<NotifacationDomain> domains = projectList.getItems()
				.get(position).getDomains();
		for (int i = 0; i < domains.size(); i++) {
			NotifacationDomain notifacationDomain = domains.get(i);
			if (notifacationDomain.getTypeNotifacation() == TYPE_NOTIFACATION.POST_PRIVATE) {
				hadReadNotifacation(domains.get(i));
			}

		}

		Intent intent = new Intent(getMyActivity(), ProjectForumActivity.class);

		intent.putExtra(Project.class.getSimpleName(),
				projectList.getItems().get(position));
		intent.putExtra("title", projectList.getItems().get(position).getName());
		// titleButton 1 tells the forum screen the user may add posts, and 0 that they may not.
		if (MyApplication.user.JudgePermission(
				User.TYPE_POSTPERMISSION.ADD, MyApplication.user.getUserID())) {
			intent.putExtra("titleButton", 1);
		} else {
			intent.putExtra("titleButton", 0);
		}
		// Then every remaining notice of the project is passed to hadReadNotifacation as well.
		if (projectList.getItems().get(position).getDomains() != null) {
			for (int i = 0; i < projectList.getItems().get(position)
					.getDomains().size(); i++) {
				hadReadNotifacation(projectList.getItems().get(position)
						.getDomains().get(i));
			}
		}

		startActivity(intent);
	}

	@Override
	public void onClick_itemAllVedio(int position) {

		// Public project chat notices are marked read, because the player screen shows the
		// project's public chat.
		ArrayList<NotifacationDomain> domains = projectList.getItems()
				.get(position).getDomains();
		for (int i = 0; i < domains.size(); i++) {
			NotifacationDomain notifacationDomain = domains.get(i);
			if (notifacationDomain.getTypeNotifacation() == TYPE_NOTIFACATION.CHAT_PROJECT_PUBLIC) {
				hadReadNotifacation(domains.get(i));
			}

		}

		Intent intent = new Intent(getMyActivity(), SqCtoPlayer.class);

		intent.putExtra(Project.class.getSimpleName(),
				projectList.getItems().get(position));
		// Chat room data is set before the player starts, with the project ID in the middle
		// argument and 0 as the last.
		MyApplication.user.setChatRoomData(-1, projectList.getItems()
				.get(position).getItemID(), 0);

		startActivity(intent);
	}

	/**
	 * 项目已经改变(接收到广播)
	 */
	@Override
	public void getChangeProject(ProjectDetails projectDetails, int changed_TYPE) {
		// 首次加载失败时还没有列表
		if (projectList == null || projectList.getItems() == null)
			return;
		switch (changed_TYPE) {
		// 修改项目
		case EDIT:
			for (int i = 0; i < projectList.getItems().size(); i++) {
				Project	project = projectList.getItems().get(i);
				if (projectDetails.getItemID() == project.getItemID()) {
					// 项目的详细信息
					projectList.getItems().get(i).setName(projectDetails.getName());
					projectList.getItems().get(i).setAddress(projectDetails.getAddress());

					projectList.getItems().get(i).setItemSteps(projectDetails.getItemStepIDs());

					projectList.getItems().get(i).setBeginTime(projectDetails.getBeginTime());

					projectList.getItems().get(i).setEndTime(projectDetails.getEndTime());

					// 参与者信息
					projectList.getItems().get(i)
							.setParticipants(projectDetails.getParticipants());

					// 摄像头信息
					projectList.getItems().get(i).setDevices(projectDetails.getDevices());

					EMessage.obtain(mHandler, UPDATE_LISTVIEW);
					break;
				}
			}
			break;
		// 创建项目
		case ADD:
			// Devices go into a fresh list; steps and participants are passed to the new Project
			// as they are.
			ArrayList<Device> devices = new ArrayList<Device>();
			for (int i = 0; i < projectDetails.getDevices().size(); i++) {
				devices.add(projectDetails.getDevices().get(i));
			}
			Project project = new Project(projectDetails.getCycle(), devices,
					projectDetails.getItemID(), projectDetails.getName(),
					projectDetails.getAddress(),
					projectDetails.getCreationDate(),
					projectDetails.getItemStepIDs(),
					projectDetails.getBeginTime(),
					projectDetails.getEndTime(),
					projectDetails.getParticipants());
			projectList.getItems().add(0, project);
			EMessage.obtain(mHandler, UPDATE_LISTVIEW);
			break;
		// 删除项目
		case DEL:
			for (int i = 0; i < projectList.getItems().size(); i++) {
				if (projectList.getItems().get(i).getItemID() == projectDetails
						.getItemID()) {
					projectList.getItems().remove(i);
					sendProjectNumChangedBroadCast();
					EMessage.obtain(mHandler, UPDATE_LISTVIEW);
					break;
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void hadScreenShot(String screenShotPath) {

	}

	@Override
	public void getNewNotifacation(NotifacationDomain domain) {

		ELog.i("getNewNotifacation", "ManageListFragment.....domain="
				+ domain.toString());
		if (projectList != null && projectList.getItems() != null) {

			switch (domain.getTypeNotifacation()) {
			// 处理新聊天和新帖子
			case CHAT_PROJECT_PRIVATE:
			case CHAT_PROJECT_PUBLIC:
			case POST_PRIVATE:
				if (domain.getTypeNotifacation() == TYPE_NOTIFACATION.CHAT_PROJECT_PRIVATE
						|| domain.getTypeNotifacation() == TYPE_NOTIFACATION.CHAT_PROJECT_PUBLIC
						|| domain.getTypeNotifacation() == TYPE_NOTIFACATION.POST_PRIVATE) {
					for (int i = 0; i < projectList.getItems().size(); i++) {
						// For post and public chat notices, the notice's item ID is the project
						// ID.
						if (domain.getTypeNotifacation() == TYPE_NOTIFACATION.POST_PRIVATE) {
							if (domain.getItemID() == projectList.getItems().get(i).getItemID()) {
								projectList.getItems().get(i).getDomains()
										.add(domain);
								EMessage.obtain(mHandler, UPDATE_LISTVIEW);
								break;
							}
						} else if (domain.getTypeNotifacation() == TYPE_NOTIFACATION.CHAT_PROJECT_PUBLIC) {
							if (domain.getItemID() == projectList.getItems()
									.get(i).getItemID()) {
								projectList.getItems().get(i).getDomains()
										.add(domain);
								EMessage.obtain(mHandler, UPDATE_LISTVIEW);
								break;
							}
						} else {
							// For project private chats, the notice's user data holds the project
							// ID and its item ID holds the other user's ID, matching how
							// getLoginResult builds them: NotifacationDomain(TargetID, msgID,
							// CHAT_PROJECT_PRIVATE, projectID).
							if (domain.getUserData() == projectList.getItems().get(i)
									.getItemID()) {
								for (int j = 0; j < projectList.getItems().get(i)
										.getParticipants().size(); j++) {
									Contact contact = projectList.getItems()
											.get(i).getParticipants().get(j);
									if (contact.getUserID() == domain
											.getItemID()) {
										projectList.getItems().get(i)
										.getDomains().add(domain);
										contact.getDomains().add(domain);
										upDataContactLIstView();
										break;
									}
								}
								// The project row is refreshed once its project is found, even
								// when no participant matched.
								EMessage.obtain(mHandler, UPDATE_LISTVIEW);
								break;
							}
						}

					}
				}
				break;
			case GET_NEW_CHAT:
				checkChatRoomNewMsg();

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void hadReadNotifacation(NotifacationDomain domain) {
		// A project private chat notice is removed first from the matching contact's list and then
		// from the project's list, each time only the first match found by isOneNotifacation. The
		// project entry is removed only when the contact had the notice.
		if (domain.getTypeNotifacation() == TYPE_NOTIFACATION.CHAT_PROJECT_PRIVATE) {
			for (int i = 0; i < projectList.getItems().size(); i++) {
				Project project = projectList.getItems().get(i);
				if (project.getItemID() == domain.getUserData()) {
					ArrayList<Contact> participants = project.getParticipants();
					for (int j = 0; j < participants.size(); j++) {
						if (participants.get(j).getUserID() == domain.getItemID()) {
							ArrayList<NotifacationDomain> domains = participants.get(j)
									.getDomains();
							for (int k = 0; k < domains.size(); k++) {
								if (domains.get(k).isOneNotifacation(domain,
										domains.get(k))) {
									domains.remove(k);
									upDataContactLIstView();
									for (int k2 = 0; k2 < projectList.getItems().get(i)
											.getDomains().size(); k2++) {
										if (domain.isOneNotifacation(
												domain,
												projectList.getItems().get(i)
														.getDomains().get(k2))) {

											projectList.getItems().get(i)
													.getDomains().remove(k2);
											break;
										}
									}
									break;
								}
							}
							break;
						}

					}
					break;

				}

			}
		
		} else {
			// Every other type is looked up by the notice's item ID as the project ID, and its
			// first matching notice is removed.
			for (int i = 0; i < projectList.getItems().size(); i++) {
				if (projectList.getItems().get(i).getItemID() == domain.getItemID()) {
					ArrayList<NotifacationDomain> domains = projectList.getItems()
							.get(i).getDomains();
					for (int j = 0; j < domains.size(); j++) {
						if (domain.isOneNotifacation(domain, domains.get(j))) {
							domains.remove(j);

							break;
						}
					}
					break;
				}
			}
		}
		EMessage.obtain(mHandler, UPDATE_LISTVIEW);
		// 所有项目都没有未读消息时，通知全部已读
		for (int i = 0; i < projectList.getItems().size(); i++) {
			if (projectList.getItems().get(i).getDomains().size() != 0) {
				return;
			}
		}
		hadReadAllNotifacation(null);
	}

	@Override
	public void hadReadAllNotifacation(String tag) {
		// Only a null tag broadcasts, with ROG 0 and tag "private"; any other tag does nothing
		// here.
		if (tag == null ) {
			Intent intent = new Intent(
					"cn.com.zalrifen.tj.receiver.ProjectNotifacationReceiver");
			intent.putExtra("ROG", 0);
			intent.putExtra("tag", "private");
			getMyActivity().sendBroadcast(intent);
		}

	}

	@Override
	public void getImgaeComplete(Utils.TYPE_PIC picType, String headLocation,
			int contactIndex) {
		// contactIndex indexes the user's global contacts, not a project's participants.
		MyApplication.user.getContacts().get(contactIndex)
				.setHeadLocation(headLocation);
		EMessage.obtain(mHandler, UPDATE_LISTVIEW);
	}

	@Override
	public void getLoginResult(int LoginResultCode,String msg) {
		
		// Only login code 200 asks for the last messages, and the listener below then handles each
		// one; the connection is closed when the batch ends.
		if (LoginResultCode==200) {
		
			ser.getLastMeaasgeList(3,false,-1,false,-1);
			ser.setOnGetLastMessageListener(new ChatWithSer.OnGetLastMessageListener() {
				
				@Override
				public void startGetLastMsg() {
				}				
				@Override
				public void getOneLastMsg(MsgOfChatRoom chatRoom,int CRtype,int TargetID,int userData) {
					ELog.i("getOneLastMsg", "CRtype="+CRtype+",TargetID="+TargetID+",userData="+userData);

				switch (CRtype) {
				case 1:
					// 好友聊天（所处项目ID在userData中）
					if(userData==0){
						//判断是不是有新的聊天
						int maxID = (int) UtilsSPWriteRead.readInfoFromSP(getActivity(), "chat_MaxID", TargetID+"", UtilsSPWriteRead.TYPE_SP_WRITE.INT);
						Contact contactByUserID = MyApplication.user.getContactByUserID(TargetID);
						// A sender who is not among the user's contacts is ignored entirely.
						if(contactByUserID==null){
							return;
						}
						String msg=null;
						// Preview text: chat type 0 keeps the message text, and 1, 2 and 3 become
						// image, voice and video labels; any other type leaves it null.
						switch (chatRoom.getChatType()) {
						case 0:
							msg = chatRoom.getMsg();
							break;
						case 1:
							msg="[图片]";
							break;
						case 2:
							msg="[语音]";
							break;
						case 3:			
							msg="[视频]";
							break;

						default:
							break;
						}
						RecentContact recentContact = new RecentContact(MyApplication.user.getUserID(), MyApplication.user.getUserName(),contactByUserID.getHeadLocation(),contactByUserID.getHead(), msg, chatRoom.getDate(), chatRoom.getMsgID(), TargetID, chatRoom.getChatType());
						// An existing entry for the same chat is updated in place; otherwise the
						// new one is added, then the whole list is re-sorted by StepComparator.
						if(!MyApplication.user.isHaveTheRecentAndUpdata(recentContact)){
							MyApplication.user.getRecentContacts().add(recentContact);
						}
						for (int i = 0; i < MyApplication.user.getRecentContacts().size(); i++) {
							RecentContact recentContact2 = MyApplication.user.getRecentContacts().get(i);
							ELog.i("getRecentContacts",recentContact2.toString() );
						}
						Collections.sort(MyApplication.user.getRecentContacts(),new StepComparator());
						
						
						if(chatRoom.getMsgID()>maxID){
							NotifacationDomain domain = new NotifacationDomain(TargetID, 0, TYPE_NOTIFACATION.CHAT_ALL_PRIVATE, userData);
							sendNotifacationBrodCast(domain);
							recentContact.getDomains().add(domain);
						}
						return;
					}
					// A project private chat compares with that project's stored maximum for
					// TargetID, and a newer message is broadcast with its message ID.
					for (int i = 0; i <projectList.getItems().size(); i++) {
						Project project = projectList.getItems().get(i);
						if(project.getItemID()==userData){
							int MaxID = (int) UtilsSPWriteRead.readInfoFromSP(getActivity(), project.getSP_FileName(), project.getMaxChatPrivateIDKey(TargetID), UtilsSPWriteRead.TYPE_SP_WRITE.INT);
					
							if(MaxID<chatRoom.getMsgID()){
								NotifacationDomain domain = new NotifacationDomain(TargetID, chatRoom.getMsgID(), TYPE_NOTIFACATION.CHAT_PROJECT_PRIVATE, userData);
								sendNotifacationBrodCast(domain);
							}
							return;
						}
					}
					break;
				default:
					 // A public chat is matched by TargetID against project IDs and compared with
					 // the project's stored public maximum.
					 for (int i = 0; i <projectList.getItems().size(); i++) {
						Project project = projectList.getItems().get(i);
						if(project.getItemID()==TargetID){
							int MaxID = (int) UtilsSPWriteRead.readInfoFromSP(getActivity(), project.getSP_FileName(), project.getMaxChatPublicIDKey(), UtilsSPWriteRead.TYPE_SP_WRITE.INT);
						
							if(MaxID<chatRoom.getMsgID()){
								NotifacationDomain domain = new NotifacationDomain(TargetID, 0, TYPE_NOTIFACATION.CHAT_PROJECT_PUBLIC, userData);
								sendNotifacationBrodCast(domain);
							}
							break;
						}
					}
					break;
				}
					
					
				}
				public void getLastMsgError(ChatWithSer ser,String errorMsg) {
					ELog.i("getOneLastMsg", "getLastMsgError...errorMsg="+errorMsg);
				}
				@Override
				public void endGetLastMsg(ChatWithSer ser) {
					// One login serves one batch: the connection closes when the last message has
					// been delivered.
					if(ser!=null){
						ser.close();
					}
					
				}
			});
		}
		
	
		
	}
	/**
	 * Sends a new-notice broadcast with ROG 2 and the domain attached. It uses getActivity()
	 * directly, so the fragment must still be attached when socket callbacks arrive.
	 */
	protected void sendNotifacationBrodCast(NotifacationDomain domain) {
		Intent intent = new Intent(
				"cn.com.zalrifen.tj.receiver.ProjectNotifacationReceiver");
		intent.putExtra("NotifacationDomain", domain);
		intent.putExtra("ROG", 2);
		cn.com.zalrifen.utils.ELog.i("sendNotifacationBrodCast", "domain="+domain.toString());
		getActivity().sendBroadcast(intent);

	}
	/**
	 * Handles buttons inside a contact row. PHONE dials the participant's mobile with ACTION_CALL,
	 * which needs the CALL_PHONE permission, and does nothing for an empty number. MSG clears the
	 * participant's unread notices and opens the user's own details or a chat in the expanded
	 * project.
	 */
	ManageListItemContactsFragmentAdapter.OnMyClick_itemChildListener onMyClick_itemChildListener = new ManageListItemContactsFragmentAdapter.OnMyClick_itemChildListener() {

		@Override
		public void OnClick_itemChild(int position,
				final Contact participant,
				final ManageListItemContactsFragmentAdapter.TYPE_CLICKITEMCHILD clickitemchild) {
			switch (clickitemchild) {
			// 打电话
			case PHONE:
				String mobile = participant.getMobile();
				if (!Utils.isEmpty(mobile)) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + mobile));

					getMyActivity().startActivity(intent);
				}
				break;
			// 聊天
			case MSG:
				for (int i = 0; i < participant.getDomains().size(); i++) {
					hadReadNotifacation(participant.getDomains().get(i));
				}
				// The per-notice calls above may remove entries from this same list, so clearing
				// afterwards leaves it empty whatever they removed.
				participant.getDomains().clear();
				upDataContactLIstView();
				if (participant.getUserID() == MyApplication.user.getUserID()) {
					// 查看个人信息
					Intent intent = new Intent(getMyActivity(),
							UserDetails.class);
					intent.putExtra("userID", participant.getUserID());
					intent.putExtra("title", "个人信息");
					startActivity(intent);
				} else {
					
					
					Intent intentMsg = new Intent(getMyActivity(),ChatActivity.class);
					intentMsg.putExtra(Project.class.getSimpleName(), projectList.getItems().get(curPosition));
					intentMsg.putExtra("title", participant.getName());
					intentMsg.putExtra("head", participant.getHeadLocation());
					// The chat is tied to the project at curPosition, so this expects the row that
					// holds this contact list to be the expanded one.
					MyApplication.user.setChatRoomData(projectList.getItems().get(curPosition).getItemID(), participant.getUserID(), 1);
					startActivity(intentMsg);
					
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onReconnectError() {
		// On a reconnect failure the connection is closed; the next GET_NEW_CHAT notice builds a
		// new one.
		if(ser!=null){
			ser.close();
		}
	}

	@Override
	public void changeMainTag(int index) {
		// Index 0 rebuilds the last expanded row, restarting its video when needed; any other
		// index stops the video and empties that row's container.
		switch (index) {
		case 0:
			if (parent != null) {
				onClick_arrow(curPosition, perMyProcessView, parent, radioGroup, false);
			}

			break;

		default:
			if (parent != null && playerWithSwitchButton != null) {
				playerWithSwitchButton.getGlLivePreview().stop(false);
				parent.removeAllViews();
			}
			break;
		}
		
	}
	
	
	/**
	 * 更新联系人列表
	 */
	public void upDataContactLIstView() {
		// Posted to the UI thread because it is also called from receivers and socket callbacks;
		// it does nothing until a contact list with its adapter exists.
		getMyActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(contactListView!=null && contactListView.getAdapter() instanceof ManageListItemContactsFragmentAdapter){
					ManageListItemContactsFragmentAdapter adapter = (ManageListItemContactsFragmentAdapter) contactListView.getAdapter();
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}
	


	@Override
	public void changeManageListTag(int index) {
		// Same logic as changeMainTag, driven by the manage-list tag broadcast.
		switch (index) {
		case 0:
			if (parent != null) {
				onClick_arrow(curPosition, perMyProcessView, parent, radioGroup, false);
			}

			break;

		default:
			if (parent != null && playerWithSwitchButton != null) {
				playerWithSwitchButton.getGlLivePreview().stop(false);
				parent.removeAllViews();
			}
			break;
		}
		
		
	}


	@Override
	public void onFind(ArrayList<Project> projects, SearchCondition condition) {

		// Search results replace the list's contents in place, so the list must already exist from
		// an earlier load.
		projectList.getItems().clear();
		projectList.getItems().addAll(projects);
		setMapLocations();
		// Storing the condition on a MainActivity host makes later pull refresh and load-more
		// pages in getItemByNet use the same filters.
		if (getMyActivity() instanceof MainActivity) {
			((MainActivity)getMyActivity()).setManageDate(null, condition);
		}
		
		
		EMessage.obtain(mHandler, UPDATE_LISTVIEW);
	}

}
