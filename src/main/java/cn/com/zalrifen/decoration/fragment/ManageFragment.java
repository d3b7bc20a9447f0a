/*
 * Runs the manage screen's top bar and hosts a list fragment and a map fragment as tabs through a
 * child FragmentTabAdapter. findID needs the view and fragments list that initView sets up, so
 * initView must run first. setOnClick registers the project-count receiver and starts the head
 * image download; its callback stores the local path and hands SETHEAD to mHandler, which shows
 * the bitmap. Filter and project results arrive in onActivityResult and go to the MainActivity
 * host, and both receivers are unregistered in onDestroy.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.FindSomeProjectActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.OneProjectContact;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SqCtoPlayer;
import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter.OnRgsExtraCheckedChangedListener;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.SearchCondition;
import cn.com.zalrifen.decoration.interfaces.OnSlidingMenuSlidingPercentListener;
import cn.com.zalrifen.decoration.receiver.ManageListOritationChangedReceiver;
import cn.com.zalrifen.decoration.receiver.ManageListOritationChangedReceiver.OnManageListOritationChangedListener;
import cn.com.zalrifen.decoration.receiver.ProjectNumChangedReceiver;
import cn.com.zalrifen.decoration.receiver.ProjectNumChangedReceiver.CURPROJECTNUM_TYPE;
import cn.com.zalrifen.decoration.receiver.ProjectNumChangedReceiver.ProjectNumChangedListener;
import cn.com.zalrifen.decoration.tools.Utils;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils.TYPE_PIC;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 1.设置查询 2.设置保存详情 3.设置调用与恢复
 * 
 */
public class ManageFragment extends BaseFragment implements
		OnSlidingMenuSlidingPercentListener, GetImageCompleteListener,
		ProjectNumChangedListener, OnManageListOritationChangedListener {
	/**
	 * Message code that mHandler handles by loading the head image from the user's local path.
	 */
	public static final int SETHEAD = 0;
	/**
	 * Set to the latest instance each time initView runs.
	 */
	public static ManageFragment instace;
	private MainActivity activity;
	private ImageView head, find, allVedio, contact;
	private ArrayList<Fragment> fragments;
	private View view;
	private RadioGroup group;
	private RelativeLayout rl_main_managelist;
	private TextView appName;
	ManageListFragment listFragment;
	MapViewByGaoDeFragment mapViewByGaoDeFragment;
	ProjectNumChangedReceiver projectNumChangedReceiver;
	ManageListOritationChangedReceiver changedReceiver;

	@Override
	public void findID() {
		rl_main_managelist = (RelativeLayout) view
				.findViewById(R.id.rl_main_managelist);
		find = (ImageView) view.findViewById(R.id.iv_find_managefragment);
		allVedio = (ImageView) view.findViewById(R.id.iv_allvedio_managefragment);
		head = (ImageView) view.findViewById(R.id.iv_head_managefragment);
		contact = (ImageView) view.findViewById(R.id.iv_contact_managefragment);
		group = (RadioGroup) view.findViewById(R.id.rg_managefragment);
		appName = (TextView) view.findViewById(R.id.tv_appname_managfragment);
		// Builds the tab adapter over the child fragment manager, with fragments shown in the
		// fg_manage container and switched by the radio group.
		FragmentTabAdapter<Fragment> adapter = new FragmentTabAdapter<Fragment>(
				getChildFragmentManager(), fragments,
				R.id.fg_manage, group);
		adapter.setOnRgsExtraCheckedChangedListener(new OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
				// On each tab change, tells other receivers which tab index is selected, with
				// changeTag 2 sent alongside.
				Intent intent = new Intent("cn.com.zalrifen.decoration.receiver.MainTagChangeReciver");
				intent.putExtra("index", index);
				intent.putExtra("changeTag", 2);
				getActivity().sendBroadcast(intent);
			}
		});
		// The filter, video, contact and tab controls start hidden, and getCurProjectNum shows or
		// hides them later by project count.
		allVedio.setVisibility(View.GONE);
		find.setVisibility(View.GONE);
		contact.setVisibility(View.GONE);
		group.setVisibility(View.GONE);
		contact.setBackgroundDrawable(Utils.getSelector2Image(getActivity(),
				R.drawable.contact, R.drawable.contact_press));
		allVedio.setBackgroundDrawable(Utils.getSelector2Image(getActivity(),
				R.drawable.allvedio,R.drawable.allvedio_press));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MapViewByGaoDeFragment.setDate) {
			// The host is kept for the filter click and onActivityResult, which read and update
			// its manage data.
			this.activity = (MainActivity) activity;
		} else {
			new RuntimeException();
		}
	}

	@Override
	public void setOnClick() {
		contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OneProjectContact.class);
				startActivity(intent);
			}
		});
		// Registers with the host through its static instance so that getCurPercent gets the
		// sliding menu's progress.
		MainActivity.instance.setOnSlidingMenuSlidingPercent(this);
		cn.com.zalrifen.utils.Utils utils = new cn.com.zalrifen.utils.Utils();
		try {
			// The listener is set before the download starts, so getImgaeComplete can receive the
			// result.
			utils.setGetImageComplete(this);
			projectNumChangedReceiver = new ProjectNumChangedReceiver(
					this);
			// Registered here and unregistered in onDestroy; the null check there covers the case
			// where this line never ran.
			getActivity().registerReceiver(projectNumChangedReceiver,
					projectNumChangedReceiver.getIntentFilter());
			// Fetches the user's head image from its server path into local storage, reporting
			// through getImgaeComplete.
			utils.getPicFromNet2Location(getActivity(),
					MyApplication.user.getHeadPath(), TYPE_PIC.IMAGE_HEAD);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开侧边菜单
				MainActivity.sm.toggle();
			}
		});
		allVedio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入视频播放界面
				Intent intent = new Intent(getActivity(), SqCtoPlayer.class);
				startActivity(intent);
			}
		});
		find.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,FindSomeProjectActivity.class);
				intent.putExtra("title","筛选");
				// Passes the current filter condition, if the host has one, so the filter screen
				// can open with it filled in; the reply is read in onActivityResult.
				SearchCondition condition = activity.getManageDate_Condition();
				if (condition!=null) {
					intent.putExtra("condition", condition);
				}
				startActivityForResult(intent, 201);
			}
		});
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_manage, container, false);
		// 首次加载
		if (savedInstanceState == null) {
			listFragment = new ManageListFragment(getActivity());
			mapViewByGaoDeFragment = new MapViewByGaoDeFragment();
		}
		// 再次加载
		else {
			// The keys here match the ones onSaveInstanceState writes, the simple class names of
			// the two fragments.
			listFragment =  (ManageListFragment) getChildFragmentManager()
					.getFragment(savedInstanceState,
							ManageListFragment.class.getSimpleName());
			mapViewByGaoDeFragment = (MapViewByGaoDeFragment) getChildFragmentManager()
					.getFragment(savedInstanceState,
							MapViewByGaoDeFragment.class.getSimpleName());
			// 地图页从未显示过时不在bundle中，重新创建
			if (mapViewByGaoDeFragment == null)
				mapViewByGaoDeFragment = new MapViewByGaoDeFragment();
		}
		// Order is list first, then map; findID passes this list to FragmentTabAdapter as it
		// stands.
		fragments = new ArrayList<Fragment>();
		fragments.add(listFragment);
		fragments.add(mapViewByGaoDeFragment);
		instace = this;
		// Registered on every initView, so each view creation adds a receiver; onDestroy
		// unregisters only the last one.
		changedReceiver = new ManageListOritationChangedReceiver(this);
		getActivity().registerReceiver(changedReceiver,
				changedReceiver.getIntentFilter());
		return view;
	}

	@Override
	public void onDestroy() {
		// The null checks skip receivers that were never created, for example when the view was
		// never built.
		if (changedReceiver != null) {
			getActivity().unregisterReceiver(changedReceiver);
		}
		if (projectNumChangedReceiver != null) {
			getActivity().unregisterReceiver(projectNumChangedReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that initView can reuse the same list fragment instead of creating a new one.
		getChildFragmentManager().putFragment(outState,
				ManageListFragment.class.getSimpleName(), listFragment);
		// putFragment throws IllegalStateException when the fragment is not in this child manager.
		// Here that only drops the map fragment from the bundle, and the restore in initView then
		// creates a new one.
		try {
			getChildFragmentManager().putFragment(outState,
					MapViewByGaoDeFragment.class.getSimpleName(),
					mapViewByGaoDeFragment);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode; for example, a filter screen reply with
		// code 201 carries a result string and a condition, which go to setManageDate.
		if (data != null && resultCode == 201) {
			String str = data.getStringExtra("result");
			SearchCondition condition =(SearchCondition)data.getSerializableExtra("condition");
			activity.setManageDate(str,condition);
		} else if (data != null && resultCode == 101) {
			// Code 101 carries a string for a new project, and code 202 carries a ProjectDetails
			// for an edited one; replies with other codes or no data are ignored here.
			String str = data.getStringExtra("result");
			activity.setNewProject(str);
		} else if (data != null && resultCode == 202) {
			ProjectDetails detail = (ProjectDetails) data
					.getSerializableExtra("result");
			activity.setModProject(detail);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETHEAD:
				// decodeFile returns null when the file is missing or cannot be decoded, and in
				// that case the default big head image is shown.
				Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.user
						.getLocationPath());
				if (bitmap != null)
					head.setImageBitmap(bitmap);
				else
					head.setImageResource(R.drawable.default_head_big);
				break;
			}
		};
	};

	// 菜单滑动百分比率
	@SuppressLint("NewApi")
	@Override
	public void getCurPercent(float curPercent) {
		// View.setAlpha exists from API 11, so older devices keep the head fully opaque; for
		// example, a menu that is 25% open gives alpha 0.75.
		if (Build.VERSION.SDK_INT >= 11)
			head.setAlpha(1 - curPercent);
	}

	@Override
	public void getImgaeComplete(
			cn.com.zalrifen.utils.Utils.TYPE_PIC type,
			String path, int list_view_index) {
		// Stores the local path before signalling, because the SETHEAD handling reads the path
		// back from the user object.
		MyApplication.user.setLocationPath(path);
		EMessage.obtain(mHandler, SETHEAD);
	}
	//项目数量发生变化，更改界面显示
	@Override
	public void getCurProjectNum(CURPROJECTNUM_TYPE type) {
			// MORE shows filtering, video and the tab group for several projects; ONE hides them
			// and shows the app name and the contact button instead.
			switch (type) {
			case MORE:
				find.setVisibility(View.VISIBLE);
				allVedio.setVisibility(View.VISIBLE);
				group.setVisibility(View.VISIBLE);
				appName.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				break;
			case ONE:
				find.setVisibility(View.GONE);
				allVedio.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				appName.setVisibility(View.VISIBLE);
				contact.setVisibility(View.VISIBLE);
				break;
			}
	}
	//屏幕方向改变时，控制 rl_main_managelist 显示
	@SuppressWarnings("deprecation")
	@Override
	public void getCurOritatin(int orientation) {
		// Portrait shows the manage list header, landscape hides it, and any other value leaves it
		// as it is.
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			rl_main_managelist.setVisibility(View.VISIBLE);
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			rl_main_managelist.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
}
