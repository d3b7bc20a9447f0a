/*
 * Shows a list of notices (forum posts) from the NoticeApi NoticeList web call and keeps it in
 * step with posts added, edited or deleted on other screens. initView reads the Project from the
 * host activity's intent and starts the first load. getNotifactionList runs the request on a pool
 * thread, merges the reply into allNotices and posts SETDATA to parentHandler, while mHandler
 * redraws the list and ends its pull animation. setData and addNewNotice queue member avatar
 * downloads, and each finished download comes back through getImgaeComplete by list position.
 * Pull-to-refresh and load-more send the ID of the first or last shown notice as MaxID or MinID.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.AddNewNotifaction;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.NotifactionDetailsActivity;
import cn.com.zalrifen.decoration.ProjectForumActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.adapter.NotifactionAdapter;
import cn.com.zalrifen.decoration.domain.AllNotices;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

public class StoreNotifactionFragment extends BaseFragment implements
		GetImageCompleteListener, XListView.IXListViewListener {
	/**
	 * Null until the first successful load. After that, each load replaces it as a whole, and
	 * editNotice, delNotice and addNewNotice edit it in place.
	 */
	AllNotices allNotices;
	View layout;
	private RelativeLayout rl_storenotofaction;
	private ImageView iv_add_notifaction;
	private XListView lv_notifaction;
	public ImageView iv_back_titleaactivity;
	public TextView tv_title_allactivity;
	private String title;
	/**
	 * Set in onAttach. findID reads it to show rl_storenotofaction only for MAIN.
	 */
	private TYPE_ACTIVITY activityType;
	/**
	 * Title given to the details screen: fixed text under MainActivity, the activity's own title
	 * under ProjectForumActivity, otherwise null.
	 */
	String name;
	private boolean isNeedBack;
	public StoreNotifactionFragment() {
		super();
	}
	public StoreNotifactionFragment(String title,boolean isNeedBack) {
		super();
		this.title=title;
		this.isNeedBack = isNeedBack;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//如果是主页过来的就赋值为MAIN其他为OTHER
		if (activity instanceof MainActivity) {
			activityType=TYPE_ACTIVITY.MAIN;
			name="企业论坛";
		}else{
			activityType=TYPE_ACTIVITY.OTHER;
			if (activity instanceof ProjectForumActivity) {
				name=((ProjectForumActivity) activity).getActivityTitle();
			}
		}
	}
	/**
	 * MaxID asks for posts newer than that ID, MinID asks for older ones, and both null asks for a
	 * fresh first page of 20. isNeedMsg shows the progress bar, which only the first load does.
	 */
	private void getNotifactionList(final String MaxID,final String MinID,final boolean isNeedMsg) {
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
			StringBuffer sb=	new StringBuffer(UtilsCompleteNetUrl.completeUrl(Const.HOSTIP_WS,
						new String[] { "NoticeApi", "NoticeList" },
						new String[] { "VerifyUsername", "VerifyPassword",
										"PullCount" },
						new String[] { MyApplication.user.getVerifyUsername(),
										MyApplication.user.getVerifyPassword(),
										"20" }));
				// With a project, only that project's posts are requested.
				if (project != null) {
					sb.append("&ItemID=").append(project.getItemID());
				}
					if (MaxID != null) {
						sb.append("&MaxID=").append(MaxID);
					}
					if (MinID != null) {
						sb.append("&MinID=").append(MinID);
					}
					//加载中
					if (isNeedMsg) {
						EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);
					}
				// Snapshot of the list shown before this request, kept so the reply can be merged
				// with it.
				ArrayList<Notice> notices=null;
					if(allNotices!=null)
					{
						notices=allNotices.getNotices();
					}
				String result=new GetNetHttpByGet().getNet(sb.toString());
				//加载完成
				EMessage.obtain(parentHandler, HIDE_PROGRESS);
				EMessage.obtain(mHandler, ONCOMPLETEFRESH);
				Gson gson=new Gson();
				// This local shadows the field. The field is replaced only after a 200 result, so
				// a failed request leaves the old list in place; an empty body parses to null
				// here.
				AllNotices allNotices=gson.fromJson(result, AllNotices.class);
				if(allNotices==null){
					//请求失败
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
				}else{
					if(allNotices.getResultCode()!=200){
						EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,allNotices.getMessage());
					}else{
						if(notices!=null)
						{
							// Refresh puts the newer posts first and appends the old list; load
							// more puts the old list in front of the older posts. For example, old
							// [9,8,7] with refresh returning [11,10] gives [11,10,9,8,7], and with
							// load more returning [6,5] gives [9,8,7,6,5].
							if(MaxID!=null){
								if(allNotices.getNotices()==null){
									allNotices.setNotices(notices);
								}else {
									allNotices.getNotices().addAll(notices);
								}
							}else if (MinID!=null) {
								if(allNotices.getNotices()==null){
									allNotices.setNotices(notices);
								}else {
									allNotices.getNotices().addAll(0,notices);
								}
							}
						}
						StoreNotifactionFragment.this.allNotices=allNotices;
						//请求成功
						EMessage.obtain(parentHandler, SETDATA);
					}
				}
			}
		});
	}
	/**
	 * Message codes handled by mHandler.
	 */
	private final int ONCOMPLETEFRESH=1;
	private final int UPDATE_LISTVIEW=2;
	/**
	 * Used as the request code for AddNewNotifaction and as the result code onActivityResult
	 * matches to add the returned post.
	 */
	public static final int ADD_NEW_NOTICE=100;
	private Project project;
	Utils utils;
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONCOMPLETEFRESH:
				// Ends the XListView refresh or load-more state, including when onRefresh or
				// onLoadMore had nothing to send.
				lv_notifaction.onLoad();
				break;
			case UPDATE_LISTVIEW:
				updateListView(adapter, allNotices.getNotices(),getActivity());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setData() {
		super.setData();
		utils = new Utils();
		utils.setGetImageComplete(this);
		Vector<String> pic=new Vector<String>();
		for (int i = 0; i < allNotices.getNotices().size(); i++) {
			pic.add(allNotices.getNotices().get(i).getMember().getHead());
		}
		try {
			utils.getPicFromNet2Location(getActivity(), pic,Utils.TYPE_PIC.IMAGE_HEAD);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		EMessage.obtain(mHandler, UPDATE_LISTVIEW);
	}
	
	@Override
	public
	void findID() {
		rl_storenotofaction = (RelativeLayout) layout.findViewById(R.id.rl_storenotofaction);
		iv_add_notifaction=(ImageView) layout.findViewById(R.id.iv_add_notifaction);
		lv_notifaction = (XListView) layout.findViewById(R.id.lv_notifaction);
		tv_title_allactivity = (TextView) layout.findViewById(R.id.tv_title_allactivity);
		iv_back_titleaactivity = (ImageView) layout.findViewById(R.id.iv_back_titleaactivity);
		if (isNeedBack) {
			iv_back_titleaactivity.setVisibility(View.VISIBLE);
		}else{
			iv_back_titleaactivity.setVisibility(View.GONE);;
		}
		if (title != null) {
			tv_title_allactivity.setText(title);
		}
		// The rl_storenotofaction block appears only when hosted by MainActivity.
		if(activityType==TYPE_ACTIVITY.MAIN){
			rl_storenotofaction.setVisibility(View.VISIBLE);
		}else{
			rl_storenotofaction.setVisibility(View.GONE);
		}
		// The add button is shown only if the user has ADD posting permission.
		if(MyApplication.user.JudgePermission(User.TYPE_POSTPERMISSION.ADD, MyApplication.user.getUserID()))
		{
			iv_add_notifaction.setVisibility(View.VISIBLE);
		}else{
			iv_add_notifaction.setVisibility(View.GONE);
		}
		iv_add_notifaction.setBackgroundDrawable(cn.com.zalrifen.decoration.tools.Utils.getSelector2Image(getActivity(), R.drawable.add, R.drawable.add_press));
	}
	NotifactionAdapter adapter;
	@Override
	public 
	void setOnClick() {
		// The adapter was built in initView, before any data arrived.
		lv_notifaction.setAdapter(adapter);
		lv_notifaction.setXListViewListener(this);
// Both pull directions are on, driving onRefresh and onLoadMore.
lv_notifaction.setPullLoadEnable(true);
lv_notifaction.setPullRefreshEnable(true);
		iv_add_notifaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddNewNotifaction.class);
				intent.putExtra("title", "发布帖子");
				// The project's ItemID goes as MemberGroupID so the new post is filed under that
				// project.
				if (project != null) {
					intent.putExtra("MemberGroupID", project.getItemID()+"");
				}
				// Started from the parent fragment, so the result is delivered to the parent
				// fragment's onActivityResult.
				getParentFragment().startActivityForResult(intent, ADD_NEW_NOTICE);
			}
		});
		lv_notifaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Notice notice = (Notice) lv_notifaction.getAdapter().getItem(position);
				if (notice != null) {
					Intent intent = new Intent(getActivity(),
							NotifactionDetailsActivity.class);
					intent.putExtra("title", "帖子消息");
					intent.putExtra("NoticeID", notice.getNoticeID()+"");
					if (project != null) {
						intent.putExtra("MemberGroupID", project.getItemID()+"");
					}
					intent.putExtra("title", name);
					// Under MainActivity the parent fragment starts the screen and receives its
					// result; elsewhere this fragment receives it directly.
					if (getActivity() instanceof MainActivity) {
						getParentFragment().startActivityForResult(intent, 2);
					} else {
						startActivityForResult(intent, 2);
					}
				}
			}
		});
	}
	@Override
	public void onPause() {
		// Saves the first notice's ID, the newest after a load or refresh, as the last-seen post
		// ID. The key is per project when there is one, otherwise Const.NOTICE_MAXID.
		if (allNotices != null&&allNotices.getNotices().size()>0)
		{
			Notice notice=allNotices.getNotices().get(0);
		if (project != null) {
			UtilsSPWriteRead.wirteInfoToSP(getActivity(), project.getSP_FileName(), project.getMaxPostIDKey(), notice.getNoticeID(),UtilsSPWriteRead.TYPE_SP_WRITE.INT);
		}else{
			UtilsSPWriteRead.wirteInfoToSP(getActivity(), Const.NOTICE_MAXID, Const.NOTICE_MAXID, notice.getNoticeID(),UtilsSPWriteRead.TYPE_SP_WRITE.INT);
		}
		}
		
		super.onPause();
	}
	@Override
	public void getImgaeComplete(Utils.TYPE_PIC type, String location,
			 int position) {
		// position is the index the head URL had in the queued download list.
		allNotices.getNotices().get(position).getMember().setHeadLocation(location);
		EMessage.obtain(mHandler, UPDATE_LISTVIEW);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			//帖子已被删除，只返回帖子ID
			if (resultCode == NotifactionDetailsActivity.THIS_POST_NON) {
				String NoticeID=data.getStringExtra("NoticeID");
				Notice notice=new Notice();
				notice.setNoticeID(Integer.parseInt(NoticeID));
				delNotice(notice);
			}
			else if(data.hasExtra(Notice.class.getSimpleName())){
			Notice notice=(Notice) data.getSerializableExtra(Notice.class.getSimpleName());
			switch (resultCode) {
			case NotifactionDetailsActivity.NOTICE_EDIT://编辑帖子
				editNotice(notice);
				break;
			case NotifactionDetailsActivity.NOTICE_DEL://删除帖子
				delNotice(notice);
				break;
			case ADD_NEW_NOTICE://发布帖子
				addNewNotice(notice);
				break;
			default:
				break;
			}
			}
		}
	}
	/**
	 * Copies only the title and image count into the entry with the same ID. Other fields keep
	 * their values, and nothing happens if no ID matches.
	 */
	public void editNotice(Notice notice) {
		for (int j = 0; j < allNotices.getNotices().size(); j++) {
			if (allNotices.getNotices().get(j).getNoticeID() == notice
					.getNoticeID()) {
				allNotices.getNotices().get(j).setImageCount(notice.getImageCount());
				allNotices.getNotices().get(j).setTitle(notice.getTitle());
				EMessage.obtain(mHandler, UPDATE_LISTVIEW);
				break;
			}
		}
	}
	/**
	 * Removes the first entry with the same ID and stops. An unknown ID leaves the list as it was.
	 */
	public void delNotice(Notice notice) {
		for (int i = 0; i < allNotices.getNotices().size(); i++) {
			if (notice.getNoticeID() == allNotices.getNotices()
					.get(i).getNoticeID()) {
				allNotices.getNotices().remove(i);
				EMessage.obtain(mHandler, UPDATE_LISTVIEW);
				break;
			}
		}
	}
	/**
	 * Inserts at the top, then queues every avatar again, because each older notice has moved down
	 * one index and downloads report back by index.
	 */
	public void addNewNotice(Notice notice) {
		allNotices.getNotices().add(0,notice);
		Vector<String> pic=new Vector<String>();
		for (int i = 0; i < allNotices.getNotices().size(); i++) {
			pic.add(allNotices.getNotices().get(i).getMember().getHead());
		}
		try {
			utils.getPicFromNet2Location(getActivity(), pic,Utils.TYPE_PIC.IMAGE_HEAD);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
			EMessage.obtain(mHandler, UPDATE_LISTVIEW);
	}
	@Override
	public void onRefresh() {
		// Index 1 and count minus 2 assume one extra row before and one after the notices. The
		// first shown notice's ID becomes MaxID, so only newer posts come back.
		Notice notice = (Notice) lv_notifaction.getAdapter().getItem(1);
		if (notice != null) {
			getNotifactionList(notice.getNoticeID() + "", null,false);
		}else{
			EMessage.obtain(mHandler, ONCOMPLETEFRESH);
		}
	}
	@Override
	public void onLoadMore() {

		// The last shown notice's ID becomes MinID, so only older posts come back.
		Notice notice = (Notice) lv_notifaction.getAdapter().getItem(
				lv_notifaction.getAdapter().getCount() - 2);
		if (notice != null) {
			getNotifactionList(null, notice.getNoticeID() + "",false);
		}else{
			EMessage.obtain(mHandler, ONCOMPLETEFRESH);
		}
		
			
	}
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.activity_storenotifaction,
				container, false);		
		adapter=new NotifactionAdapter(getActivity());
		// project must be set before getNotifactionList runs, because the request appends its
		// ItemID.
		project=(Project) getActivity().getIntent().getSerializableExtra(Project.class.getSimpleName());
		getNotifactionList(null,null,true);
		return layout;
	}
	/**
	 * Says whether the host is MainActivity; it decides the forum name and whether the top block
	 * shows.
	 */
	enum TYPE_ACTIVITY{
		/**
		 * 主页
		 */
		MAIN,
		/**
		 * 其他页面
		 */
		OTHER,
	}
}
