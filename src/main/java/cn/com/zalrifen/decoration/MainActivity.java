/*
 * Hosts the main screen: a content fragment (restored from saved state, or a new MainFragment)
 * with a left sliding menu that holds MineFragment. As the menu opens, its fraction scales both
 * layers and fades the menu background, and the same fraction is passed to two optional listeners.
 * On create it registers a push alias and tags built from the logged-in user. It also holds map,
 * search and project values that fragments pass to each other through the setDate interface,
 * handles a double-back exit, and on finish saves the login record.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.zalrifen.decoration.db.SaveAllLoginUserInfoDao;
import cn.com.zalrifen.decoration.domain.ProjectDetails;
import cn.com.zalrifen.decoration.domain.SearchCondition;
import cn.com.zalrifen.decoration.fragment.MainFragment;
import cn.com.zalrifen.decoration.fragment.MapViewByGaoDeFragment;
import cn.com.zalrifen.decoration.fragment.MineFragment;
import cn.com.zalrifen.decoration.interfaces.OnSlidingMenuSlidingPercentListener;
import cn.com.zalrifen.decoration.tools.UtilsAboutSystem;
import cn.com.zalrifen.decoration.tools.UtilsSPWriteRead;
import cn.com.zalrifen.utils.ELog;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingFragmentActivity  implements MapViewByGaoDeFragment.setDate{
	/**
	 * Static handle set in onCreate; initJPush and finish both read it, so it has to be assigned
	 * before initJPush runs.
	 */
	public static MainActivity instance;
	/**
	 * Fragment shown in content_frame; it is saved under the key "mContent" and looked up under
	 * the same key when the activity is recreated.
	 */
	private Fragment mContent;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		instance = this;
		//初始化JPush--设置别名
		initJPush();
		// 加载主页
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}


		// 设置当前加载页面
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		// Lookup from saved state can return null, so a fresh MainFragment is the fallback.
		if (mContent == null)
			mContent = new MainFragment();
		// 加载内容页面
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// 加载菜单
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MineFragment()).commit();

		// 配置滑动菜单（SlidingMenu）
		sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		// Kept in a field so the behind transformer can change its alpha; below API 16 an image
		// resource is used instead and no alpha animation happens.
		menuBackground=getResources().getDrawable(R.drawable.slidingnemu_bg);
		if (Build.VERSION.SDK_INT >= 16) {
			sm.setBackground(menuBackground);
		} else {
			sm.setBackgroundImage(R.drawable.slidingnemu_bg);
		}
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@SuppressLint("NewApi")
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Menu scale grows from 0.75 when closed to 1.0 when open; at percentOpen 0.5 it
				// is 0.5*0.25+0.75 = 0.875.
				float scale=(float) (percentOpen*0.25 + 0.75);
				if(slidingPercentListener!=null){
					slidingPercentListener.getCurPercent(percentOpen);
				}
				if(slidingPercentListenerOther!=null){
					slidingPercentListenerOther.getCurPercent(percentOpen);
				}
				if (Build.VERSION.SDK_INT >= 16) {
					menuBackground.setAlpha((int) (255 * percentOpen));
				}
				// The pivot x is half the width to the left of the canvas, so the menu scales
				// toward a point off its left side.
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Content shrinks from 1.0 to 0.75 as the menu opens (0.5 open gives 0.875),
				// pivoting on the left edge at mid-height.
				float scale=(float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0,
						canvas.getHeight() / 2);
			}
		});

		}


		/**
		 * Builds the tag set. Every user gets "B" and "J"+userID; user type 3 gets "D"+own ID and
		 * "H0"; other types get "D"+company ID when a company exists, plus one "H" tag per member
		 * group; every type except 4 gets "X". Example: type 1, ID 7, company ID 2, groups 5 and 9
		 * gives B, D2, H5, H9, X, J7. The HashSet merges duplicates, and the alias is the device
		 * IMEI.
		 */
		private void initJPush(){
		Set<String> set = new HashSet<String>();
		set.add("B");
		if(MyApplication.user.getUserType() == 3){
			set.add("D"+MyApplication.user.getUserID());
			set.add("H0");
		}else{
			if(MyApplication.user.getCompany() != null){
				set.add("D"+MyApplication.user.getCompany().getUserID());
			}
			for(int i=0; i<MyApplication.user.getGroups().size(); i++){
				set.add("H"+MyApplication.user.getGroups().get(i).getMemberGroupID());
			}
		}
		if(MyApplication.user.getUserType() != 4){
			set.add("X");
		}
		set.add("J"+MyApplication.user.getUserID()); //每个人都会加入一个自己的tag
			
		JPushInterface.setAliasAndTags(this, UtilsAboutSystem.getImei(instance),
		set, new TagAliasCallback() {

			@Override
			public void gotResult(int arg0, String arg1,
									Set<String> arg2) {
				// The registration result is only logged; a failure does not change the screen.
				ELog.i("setAliasAndTags", "arg0="+Integer.toString(arg0)+",arg1="+arg1+",arg2="+arg2);
			}

		});

		JPushInterface.init(getApplicationContext());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws IllegalStateException when the fragment is not attached to the
		// manager; catching it lets state saving go on.
		try {
			if (mContent != null)
				getSupportFragmentManager().putFragment(outState, "mContent",
						mContent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts back presses inside the exit window; a timer sets it back to 0 three seconds after
	 * the first press.
	 */
	private int keyBackClickCount = 0;
	public static SlidingMenu sm;
	Drawable menuBackground;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only ACTION_DOWN is counted, so each press counts once, and returning true means the
		// default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			// A count of 0 shows the "press again to exit" toast and starts the reset timer; a
			// count of 1 finishes and ends the process 0.5 s later; higher counts do nothing but
			// are still consumed.
			switch (keyBackClickCount++) {
				case 0:
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							keyBackClickCount = 0;
						}
					}, 3000);
					break;
				case 1:
					finish();
					overridePendingTransition(R.anim.enter_righttoleft,
											  R.anim.out_lefttoright);
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							System.exit(0);
						}
					}, 500);// 延迟0.5秒

					break;
			}

			return true;

		} else
			return super.dispatchKeyEvent(event);

	}
	/**
	 * Single-slot listeners that get percentOpen on every menu frame; calling a setter replaces
	 * the previous listener.
	 */
	private OnSlidingMenuSlidingPercentListener slidingPercentListener;
	private OnSlidingMenuSlidingPercentListener slidingPercentListenerOther;
	
	public void setOnSlidingMenuSlidingPercentListenerOther(OnSlidingMenuSlidingPercentListener onSlidingMenuSlidingPercentListenerOther) {
		slidingPercentListenerOther = onSlidingMenuSlidingPercentListenerOther;
	}
	public void setOnSlidingMenuSlidingPercent(OnSlidingMenuSlidingPercentListener onSlidingMenuSlidingPercentListener) {
		slidingPercentListener = onSlidingMenuSlidingPercentListener;
	}
	//////////将数据传递给地图
	Object mapData;
	@Override
	public void setMapDate(Object mapData) {
		this.mapData=mapData;
	}
	@Override
	public Object getMapDate() {
		return mapData;
	}
	String manageWhere;
	@Override
	public String getManageDate() {
		return manageWhere;
	}
	SearchCondition condition;
	@Override
	public void setManageDate(String where,SearchCondition condition) {
		this.manageWhere=where;
		this.condition=condition;
	}
	@Override
	public SearchCondition getManageDate_Condition() {
		return condition;
	}
	////////////////////新添加的项目
	private String newProject;
	@Override
	public void setNewProject(String project) {
		this.newProject=project;
	}

	@Override
	public String getNewProject() {
		return newProject;
	}
	//////////////////////////////添加项目时传过来的对象数据。
	ProjectDetails modProjectDetails;
	@Override
	public void setModProject(ProjectDetails project) {
		this.modProjectDetails=project;
	}

	@Override
	public ProjectDetails getModProject() {
		return modProjectDetails;
	}

	@Override
	public void finish() {
		//数据保存
		//记住用户名和密码
		boolean isAuto = (Boolean) UtilsSPWriteRead.readInfoFromSP(MainActivity.this, "loginNamePassword", "isAutoLogin", UtilsSPWriteRead.TYPE_SP_WRITE.BOOLEAN);

		SaveAllLoginUserInfoDao saveLUDao = new SaveAllLoginUserInfoDao(
											MainActivity.instance);
		saveLUDao.update(MyApplication.user.getVerifyUsername(),
						isAuto?MyApplication.user.getVerifyPassword():"",
						MyApplication.user.getName(), MyApplication.user.getLocationPath());

		super.finish();
	}

}
