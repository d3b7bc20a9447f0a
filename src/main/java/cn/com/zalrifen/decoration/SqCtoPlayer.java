/*
 * Plays camera video from a device list fetched once and cached in the DataForSqcto singleton,
 * with device-list, chat and replay tabs below the player. initView fetches and filters the list
 * on a worker thread, then posts DEVICE_CHANGE to mHandler, which sets the play mode on the
 * SqctoPlayerFragment and starts it. The player layout reports back through the listener
 * interfaces, and those callbacks set drawable levels and enabled states on the toolbar icons.
 * Orientation messages switch between the tabbed portrait layout and a full-screen layout with its
 * own controls. Auto-play steps the singleton's index through the devices on a Timer until it
 * returns to the starting device.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.com.zalrifen.decoration.adapter.FragmentTabAdapter;
import cn.com.zalrifen.decoration.domain.Project;
import cn.com.zalrifen.decoration.fragment.BaseFragment;
import cn.com.zalrifen.decoration.fragment.ChatFragment;
import cn.com.zalrifen.decoration.fragment.ReplayFragment;
import cn.com.zalrifen.decoration.fragment.VedioListFragment;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.ShowPopMenu;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.LoginInfo;
import cn.com.zalrifen.vedio.SqctoPlayerFragment;
import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.vedio.interfaces.CompleteScreenShotListener;
import cn.com.zalrifen.vedio.interfaces.DownLoadStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.DuiJiangStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.OnAudioChangeLinstener;
import cn.com.zalrifen.vedio.interfaces.OnMyRelativeClickListener;
import cn.com.zalrifen.vedio.interfaces.OnStartVedioListener;
import cn.com.zalrifen.vedio.interfaces.OnVediplayErrorListener;
import cn.com.zalrifen.vedio.interfaces.PTZStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.ReplayStatuChangeListener;
import cn.com.zalrifen.vedio.utils.CommonFunc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SqCtoPlayer extends BaseActivity implements
		CompleteScreenShotListener, DuiJiangStatuChangeListener,
		DownLoadStatuChangeListener, PTZStatuChangeListener,
		ReplayStatuChangeListener, OnVediplayErrorListener,
		OnStartVedioListener, OnMyRelativeClickListener,
		OnAudioChangeLinstener,OnPlayTypeChangedListener {
	/**
	 * Set in initView and passed as the Context to fragments, pixel conversions and popups, so it
	 * must be assigned before findID and setOnclick run.
	 */
	public static SqCtoPlayer instance;
	private LinearLayout ll_sqcto;
	private ImageView iv_play_sqcto;
	private ImageView iv_change_sqcto;
	private ImageView iv_voice_sqcto;
	private ImageView iv_download_sqcto;
	private ImageView iv_talk_sqcto;
	private ImageView iv_ptz_sqcto;
	private FrameLayout fl_sqctoplay;
	private RelativeLayout rl_fg_vedio_sqcto;
	private LinearLayout ll_title_sctoplayer;
	private ImageView iv_sqcto_back;
	private ImageView iv_sqcto_share;
	RadioGroup radioGroup;
	private ImageView iv_sqcto_autoplay;
	private RadioButton rg_chat_sqctopaly;
	private RadioButton rg_realtime_sqctopaly;
	private RadioButton rg_replay_sqctopaly;
	private LinearLayout ll_menu_sqcto;
	private LinearLayout ll_menurealtime_sqcto;
	/**
	 * These and the public codes below share one switch in mHandler, so every message code must
	 * stay distinct from 0, 1, 8 and 9.
	 */
	private final int ORIENTATION_PORTRAIT = 6;
	private final int ORIENTATION_LANDSCAPE = 7;
	private final int AUTOPLAY_TRUE = 3;
	private final int AUTOPLAY_FALSE = 4;
	/**
	 * Delay in milliseconds between a device starting successfully and auto-play moving to the
	 * next one.
	 */
	private int autoPlayTime = 5000;

	private boolean isAutoPlay = false;
	/**
	 * These are arg1 values inside a DEVICE_CHANGE message that pick the play mode; they are not
	 * message codes.
	 */
	private final int AUTOPLAY_VEDIO = 10;
	private final int REPLAY_VEDIO = 11;
	private final int AUTO_CHANGE = 8;
	public static final int DEVICE_CHANGE = 0;
	public static final int DEVICE_CHANGE_REPLAY = 9;
	public static final int USER_DEFINED_ERROR = 1;
	private OnPlayTypeChangedListener onPlayTypeChangedListener;
	private Project project;

	ChatFragment chatFragment;
	VedioListFragment listFragment;
	public SqctoPlayerFragment playerFragment;
	Drawable drawableChat;
	Drawable drawableChatDisable;

	public SqCtoPlayer() {
		super();
	}

	@Override
	public void childResume() {

	}
	
	
	/**
	 * Switches the player to replay and sets a window that starts at startDate; the end time comes
	 * from UtilsTime.howLongAfterBySecond with REPLAYTIMELONG, which is 5*60 = 300.
	 */
	protected void setReplayDate(String startDate) {
		playerFragment.setVedioType(CamProperty.TYPE_PLAY.REPLAY_LOCATION_NEWPROCOTOL);
		playerFragment.getLayout().setStartTime(startDate);
		playerFragment.getLayout().setEndTime(UtilsTime.howLongAfterBySecond(startDate, REPLAYTIMELONG));
	}
	
	@Override
	public void initView() {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		ELog.i("initView", "initView,,,,sqcto");
		instance = this;
		setContentView(R.layout.activity_sqctoplayer);
		project = (Project) getIntent().getSerializableExtra(Project.class.getSimpleName());
		// On a fresh start both fragments are created here. After a recreate the FragmentManager's
		// saved copies are reused, so new instances are not stacked over the restored ones.
		if(savedInstanceState == null){
			chatFragment = new ChatFragment(instance,project);
			listFragment = new VedioListFragment(instance);
		}else{
			chatFragment = (ChatFragment) getSupportFragmentManager().getFragment(savedInstanceState, ChatFragment.class.getSimpleName());
			if (chatFragment == null) chatFragment = new ChatFragment(instance,project);// its tab was never opened, so it was not saved
			listFragment = (VedioListFragment) getSupportFragmentManager().getFragment(savedInstanceState, VedioListFragment.class.getSimpleName());
		}
		// The network request and the filtering run off the UI thread. Results reach the views
		// only through messages posted to mHandler or parentHandler.
		UtilsTheadPool.runThead(new Runnable() {
			
			@Override
			public void run() {
				// The full list is requested only while the singleton holds none, so later opens
				// of this screen use the cached list and skip the request.
				if (DataForSqcto.getInstance().getmLoginInfo_ALL() == null){
					String netUrl = UtilsCompleteNetUrl.completeUrl(
							cn.com.zalrifen.decoration.server.Const.HOSTIP_WS, new String[] {"/ItemApi/","ItemDeviceList" }, new String[] { "VerifyUsername", "VerifyPassword" },
							new String[] {MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword() });
					EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,"正在获取视频列表");
					GetNetHttpByGet getNetHttpByGet = new GetNetHttpByGet();
					String deviceListJson = getNetHttpByGet.getNet(netUrl);
					EMessage.obtain(parentHandler, HIDE_PROGRESS);
					// If parsing yields null, the check just below reports the failure through
					// USER_DEFINED_ERROR.
					DataForSqcto.getInstance().setmLoginInfo_ALL(CommonFunc.getLoginInfo(deviceListJson));
				}
				if (DataForSqcto.getInstance().getmLoginInfo_ALL() == null) {
					EMessage.obtain(mHandler, USER_DEFINED_ERROR, -1,"获取视频列表失败");
				} else {
					// Empties the previous filtered list before it is replaced.
					if(DataForSqcto.getInstance().getMloginInfo()!=null)
					if (DataForSqcto.getInstance().getMloginInfo().devices != null) 
						DataForSqcto.getInstance().getMloginInfo().devices.clear();
					// The nested loop keeps each device whose id string equals a project device
					// id, in the order of the full list. For example, full ids "5","7","9" and
					// project ids 9 and 5 give "5","9". A device matching two project entries is
					// added twice.
					if(project!=null){
						LoginInfo mLoginInfo = new LoginInfo();
						Vector<DeviceInfo> devices = new Vector<DeviceInfo>();
						Vector<DeviceInfo> devices_all = DataForSqcto.getInstance().getmLoginInfo_ALL().devices;
						for(int i = 0;i<devices_all.size();i++){
							for(int j = 0;j<project.getDevices().size();j++){
								if(devices_all.get(i).id.equals(project.getDevices().get(j).getDeviceID()+"")){
									devices.add(devices_all.get(i));
								}
							}
						}
						mLoginInfo.devices = devices;
						DataForSqcto.getInstance().setmLoginInfo(mLoginInfo);
					}else{
						LoginInfo mLoginInfo = new LoginInfo();
						// Vector.clone gives a separate Vector, so clearing the filtered list on a
						// later open does not empty the cached full list.
						mLoginInfo.devices = (Vector<DeviceInfo>) (DataForSqcto.getInstance().getmLoginInfo_ALL().devices.clone());
						DataForSqcto.getInstance().setmLoginInfo(mLoginInfo);
					}
					
				LoginInfo mLoginInfo = DataForSqcto.getInstance().getMloginInfo();
					// An empty list posts an error. Otherwise playback starts at index 0, and
					// since no mode argument is passed, the handler's real-time branch is used.
					if (mLoginInfo.devices.size() > 0) {
						if(listFragment!=null){
							listFragment.setmLoginInfo(mLoginInfo,true);
						}
						DataForSqcto.getInstance().setIndex(0);
						EMessage.obtain(mHandler, DEVICE_CHANGE);
					}else{
						EMessage.obtain(mHandler, USER_DEFINED_ERROR,-1,"尚未添加任何视频设备");
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs finish, which stops the chat service, and is then still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The chat fragment is saved only once it has been added, which is why the restore path in
		// initView handles a null chat fragment.
		if (chatFragment.isAdded()) getSupportFragmentManager().putFragment(outState, ChatFragment.class.getSimpleName(), chatFragment);
		getSupportFragmentManager().putFragment(outState, VedioListFragment.class.getSimpleName(), listFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void findID() {
		ll_menurealtime_sqcto = (LinearLayout) findViewById(R.id.ll_menurealtime_sqcto);
		ll_sqcto = (LinearLayout) findViewById(R.id.ll_sqcto);
		iv_play_sqcto = (ImageView) findViewById(R.id.iv_play_sqcto);
		iv_change_sqcto = (ImageView) findViewById(R.id.iv_change_sqcto);
		iv_voice_sqcto = (ImageView) findViewById(R.id.iv_voice_sqcto);
		iv_download_sqcto = (ImageView) findViewById(R.id.iv_download_sqcto);
		iv_talk_sqcto = (ImageView) findViewById(R.id.iv_talk_sqcto);
		iv_ptz_sqcto = (ImageView) findViewById(R.id.iv_ptz_sqcto);
		fl_sqctoplay = (FrameLayout) findViewById(R.id.fl_sqctoplay);
		ll_title_sctoplayer = (LinearLayout) findViewById(R.id.ll_title_sctoplayer);
		ll_menu_sqcto = (LinearLayout) findViewById(R.id.ll_menu_sqcto);
		rl_fg_vedio_sqcto = (RelativeLayout) findViewById(R.id.rl_fg_vedio_sqcto);
		rg_realtime_sqctopaly = (RadioButton)findViewById(R.id.rg_realtime_sqctopaly);
		rg_replay_sqctopaly = (RadioButton)findViewById(R.id.rg_replay_sqctopaly);
		rg_chat_sqctopaly = (RadioButton)findViewById(R.id.rg_chat_sqctopaly);
		// setCompoundDrawables draws using the drawable's own bounds, so every icon gets explicit
		// 40dp square bounds first.
		Drawable realtime = getResources().getDrawable(R.drawable.select_realtime);
		realtime.setBounds(0, 0, UtilsPic.Dp2Px(instance, 40), UtilsPic.Dp2Px(instance, 40));
		rg_realtime_sqctopaly.setCompoundDrawables(null, realtime, null, null);
		Drawable replay = getResources().getDrawable(R.drawable.select_replay);
		replay.setBounds(0, 0, UtilsPic.Dp2Px(instance, 40), UtilsPic.Dp2Px(instance, 40));
		rg_replay_sqctopaly.setCompoundDrawables(null, replay, null, null);
		Drawable replayDisable = getResources().getDrawable(R.drawable.sqcto_replay_outofuse);
		replayDisable.setBounds(0, 0, UtilsPic.Dp2Px(instance, 40), UtilsPic.Dp2Px(instance, 40));
		// Both chat drawables are kept in fields because getCurPlayType swaps them whenever the
		// replay tab is checked or left.
		drawableChat = getResources().getDrawable(R.drawable.select_chat_);
		drawableChat.setBounds(0, 0, UtilsPic.Dp2Px(instance, 40), UtilsPic.Dp2Px(instance, 40));
		drawableChatDisable = getResources().getDrawable(R.drawable.chat_disable);
		drawableChatDisable.setBounds(0, 0, UtilsPic.Dp2Px(instance, 40), UtilsPic.Dp2Px(instance, 40));
		rg_chat_sqctopaly.setCompoundDrawables(null, drawableChat, null, null);
		
		// The player fragment comes from the layout by id and always starts in real-time mode.
		playerFragment = (SqctoPlayerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fg_vedio_sqcto);
		playerFragment.setVedioType(CamProperty.TYPE_PLAY.REAL_TIME);
		playerFragment.getLayout().setProgressBarStyle(R.drawable.defined_progressbar);
		iv_sqcto_back = (ImageView) findViewById(R.id.iv_sqcto_back);
		iv_sqcto_share = (ImageView) findViewById(R.id.iv_sqcto_share);
		iv_sqcto_autoplay = (ImageView) findViewById(R.id.iv_sqcto_autoplay);
		radioGroup = (RadioGroup) findViewById(R.id.rg_sqctoplay);
		// Without a project, the chat button is taken out of the radio group and the auto-play
		// button is shown in its place.
		if(project==null){
			rg_chat_sqctopaly.setVisibility(View.GONE);
			iv_sqcto_autoplay.setVisibility(View.VISIBLE);
			radioGroup.removeView(rg_chat_sqctopaly);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioGroup.getLayoutParams();
			params.weight = 2;
		}else{
			rg_chat_sqctopaly.setVisibility(View.VISIBLE);
			iv_sqcto_autoplay.setVisibility(View.GONE);
		}
		// Chat is added only when its radio button stays in the group, so the list of fragments
		// has as many entries as the group has buttons.
		ArrayList<BaseFragment> baseFragments = new ArrayList<BaseFragment>();
		baseFragments.add(listFragment);
		if(project!=null){
			baseFragments.add(chatFragment);
		}
		// The activity is its own play-type listener. Each tab change reports whether the replay
		// button is checked, and getCurPlayType updates the chat and share buttons from that.
		this.setOnPlayTypeChangedListener(this);
		ReplayFragment replayFragment = (ReplayFragment) getSupportFragmentManager().findFragmentByTag(ReplayFragment.class.getSimpleName());
		if (replayFragment == null) replayFragment = new ReplayFragment();// after a recreate the restored one is reused, else it stays shown over the other tabs
		baseFragments.add(replayFragment);
		FragmentTabAdapter<BaseFragment> fragmentTabAdapter = new FragmentTabAdapter<BaseFragment>(
				getSupportFragmentManager(), baseFragments, R.id.fl_sqctoplay,
				radioGroup);
		fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
				onPlayTypeChangedListener.getCurPlayType(checkedId==R.id.rg_replay_sqctopaly);
			}
			
		});
	}



	/**
	 * Orientation changes are posted to mHandler, so the layout changes run as handler messages.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			EMessage.obtain(mHandler, ORIENTATION_PORTRAIT);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			EMessage.obtain(mHandler, ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void finish() {
		// Called both from the back key and from the back button, so the chat service is stopped
		// on either path.
		chatFragment.destorySer();
		super.finish();
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity.
	 * Callbacks from other threads post here to reach the views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEVICE_CHANGE:
				// AUTOPLAY_VEDIO keeps the player's current type. REPLAY_VEDIO sets a replay
				// window from the date string in obj. Any other arg1 resets to real time. Every
				// branch then restarts playback.
				if(msg.arg1==AUTOPLAY_VEDIO){
					setAutoPlay(true);
				}else if(msg.arg1==REPLAY_VEDIO){
					setReplayDate((String)msg.obj);
					setAutoPlay(false);
				}else{
					playerFragment.setVedioType(CamProperty.TYPE_PLAY.REAL_TIME);
					setAutoPlay(false);
				}
				playerFragment.startVedio();
				break;
			case ORIENTATION_PORTRAIT://切换竖屏
				
				// Brings back the tab area and the title, fixes the video at 220dp and hides the
				// full-screen control strips.
				fl_sqctoplay.setVisibility(View.VISIBLE);
				ll_title_sctoplayer.setVisibility(View.VISIBLE);
				rl_fg_vedio_sqcto.getLayoutParams().height = UtilsPic.Dp2Px(instance, 220);
				ll_menu_sqcto.setVisibility(View.GONE);
				ll_menurealtime_sqcto.setVisibility(View.GONE);
				// Returns the play-button role to the layout's own button, which was captured on
				// the first switch to landscape.
				if(defaultPlayBtn!=null){
					playerFragment.getLayout().setPlayBtn(defaultPlayBtn);
				}
				// Only non-real-time modes have a seek bar whose margin is adjusted; portrait uses
				// 15dp and landscape uses 10dp.
				if(playerFragment.getLayout().getPlay()!=CamProperty.TYPE_PLAY.REAL_TIME){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerFragment.getLayout().getSeekBar().getLayoutParams();
					params.bottomMargin = UtilsPic.Dp2Px(instance, 15);
				}
				if(defaultPlayBtn!=null){
					defaultPlayBtn.setVisibility(View.VISIBLE);
				}
				EMessage.obtain(playerFragment.getLayout().mHandler,16);
				break;
			case ORIENTATION_LANDSCAPE://切换全屏
				fl_sqctoplay.setVisibility(View.GONE);
				ll_title_sctoplayer.setVisibility(View.GONE);
				rl_fg_vedio_sqcto.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
				ll_menu_sqcto.setVisibility(View.VISIBLE);
				// The preset-point button is shown only when the layout reports PTZ parameters.
				if(playerFragment.getLayout().isPTZParams()){
					iv_change_sqcto.setVisibility(View.VISIBLE);
				}else{
					iv_change_sqcto.setVisibility(View.GONE);
				}
				// Captured only once, so later switches do not overwrite it with iv_play_sqcto,
				// which replaces it as the play button in full screen.
				if(defaultPlayBtn==null){
					defaultPlayBtn = playerFragment.getLayout().getPlayBtn();
				}
				if(playerFragment.getLayout().getPlay()!=CamProperty.TYPE_PLAY.REAL_TIME){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerFragment.getLayout().getSeekBar().getLayoutParams();
					params.bottomMargin = UtilsPic.Dp2Px(instance, 10);
					ll_menu_sqcto.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					ll_menurealtime_sqcto.setVisibility(View.GONE);
				}else{
					ll_menurealtime_sqcto.setVisibility(View.VISIBLE);
				}
				defaultPlayBtn.setVisibility(View.GONE);
				playerFragment.getLayout().setPlayBtn(iv_play_sqcto);
				iv_play_sqcto.setVisibility(View.VISIBLE);
				EMessage.obtain(playerFragment.getLayout().mHandler,16);
				break;
			case AUTOPLAY_TRUE:
				// The auto-play icon's drawable level tracks the flag: 1 while cycling, 0 when
				// stopped.
				iv_sqcto_autoplay.getDrawable().setLevel(1);
				break;
			case  AUTOPLAY_FALSE:
				iv_sqcto_autoplay.getDrawable().setLevel(0);
				break;
			case AUTO_CHANGE:
				// arg1 is 0 or 1 and comes from getCurVedio.
				iv_voice_sqcto.getDrawable().setLevel(msg.arg1);
				break;
			case USER_DEFINED_ERROR:
				// Error text is handed to the player layout's handler as code 0 and is dropped
				// when no text is attached.
				if (msg.obj != null)EMessage.obtain(playerFragment.getLayout().mHandler,0,msg.obj);
				break;
			case DEVICE_CHANGE_REPLAY:
				// Callers outside this class post only the start date. The date is re-posted as a
				// DEVICE_CHANGE in replay mode.
				EMessage.obtain(mHandler,DEVICE_CHANGE,REPLAY_VEDIO,msg.obj);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Menu labels "1" to "256" for the preset-point popup.
	 */
	ArrayList<String> list_change;
	/**
	 * Device index at which auto-play began; when playback reaches this index again, the cycle
	 * ends.
	 */
	int startIndex;



	@Override
	public void setOnclick() {
		// Registers this activity for every status callback of the player layout. Nothing is
		// reported before these calls.
		playerFragment.getLayout().setOnStartVedioListener(this);
		playerFragment.getLayout().setOnVediplayErrorListener(this);
		playerFragment.getLayout().getGlLivePreview()
				.setCompleteScreenShotListener(this);
		playerFragment.getLayout().setOnMyRelativeClickListener(this);
		playerFragment.getLayout().setDuiJiangStatuChangeListener(this);
		playerFragment.getLayout().setPTZStatuChangeListener(this);
		playerFragment.getLayout().setDownLoadStatuChangeListener(this);
		playerFragment.getLayout().setReplayStatuChangeListener(this);
		playerFragment.getLayout().setOnAudioChangeLinstener(this);

		playerFragment.getLayout().setBtn_id_play(R.drawable.play);
		playerFragment.getLayout().setBtn_id_pause(R.drawable.play_stop);
		playerFragment.getLayout().setDefalutPlayBtnSize(40, 40);
		// The full-screen play button reuses the layout's own click listener, so it behaves the
		// same as the default button.
		iv_play_sqcto.setOnClickListener(playerFragment.getLayout()
				.playBtnClickListener);
		list_change = new ArrayList<String>();
		for (int i = 1; i <= 256; i++) {
			list_change.add(i + "");
		}
		iv_change_sqcto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowPopMenu<String> showPopMenu = new ShowPopMenu<String>();
				showPopMenu.showPop(instance, v, list_change, "调用快球预置点",false);
				showPopMenu
						.setOnPopMenuClickListener(new OnPopMenuClickListener<String>() {

							@Override
							public void onclickPosition(String t, int position,
									int resID) {
								// The chosen label plus 299 is sent as the preset number. For
								// example, "1" sends 300 and "256" sends 555.
								position = Integer.parseInt(t) + 299;
								playerFragment.getLayout().setPresetPoints(position);
							}
						});

			}
		});
		iv_download_sqcto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playerFragment.openDownLoad();
			}
		});
		iv_ptz_sqcto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playerFragment.openPTZ();
			}
		});
		iv_talk_sqcto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playerFragment.openDuiJiang();
			}
		});
		iv_sqcto_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_sqcto_autoplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAuto();
			}
		});
		iv_sqcto_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a current device. The device at the singleton's current index is
				// passed to ShareVedioActivity.
				if (DataForSqcto.getInstance().getCurDevice() == null) return;
				Intent intent = new Intent(instance, ShareVedioActivity.class);  
				intent.putExtra("info", DataForSqcto.getInstance().getMloginInfo().devices.get(DataForSqcto.getInstance().getIndex()));
				intent.putExtra("title", "分享视频");
	            startActivity(intent);
			}
		});
		iv_voice_sqcto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The voice icon's click takes a screenshot. The result comes back through
				// hadScreenShot.
				playerFragment.getLayout().getGlLivePreview().getScreenShot();
			}
		});
	}

	/**
	 * Toggles auto-play. Starting from index 3 of 4 devices sets startIndex to 3 and jumps to
	 * (3+1)%4 = 0. The chain then continues through startVedio or getError until index 3 starts
	 * again. Turning it off cancels any pending timer.
	 */
	protected void startAuto() {
		if (DataForSqcto.getInstance().getCurDevice() == null) return;
		startIndex = DataForSqcto.getInstance().getIndex();
		setAutoPlay(!isAutoPlay);
		if (isAutoPlay) {
			DataForSqcto.getInstance().setIndex(
					(startIndex + 1)
							% DataForSqcto.getInstance().getMloginInfo().devices
									.size());
			EMessage.obtain(mHandler, DEVICE_CHANGE,AUTOPLAY_VEDIO);
		}else{
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
		}

	}

	/**
	 * Status callbacks can arrive off the main thread, so the icon is changed on the UI thread. -1
	 * shows level 2 and disables the button, 0 shows level 1, 1 shows level 0, and other values
	 * are ignored.
	 */
	@Override
	public void getPTZStatu(int ptzStatu) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (ptzStatu) {
				case -1:
					iv_ptz_sqcto.getDrawable().setLevel(2);
					iv_ptz_sqcto.setEnabled(false);
					break;
				case 0:
					iv_ptz_sqcto.getDrawable().setLevel(1);
					iv_ptz_sqcto.setEnabled(true);
					break;
				case 1:
					iv_ptz_sqcto.getDrawable().setLevel(0);
					iv_ptz_sqcto.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void getCurDownLoadStatu(int downLoadStatu) {
		ELog.i("statusss","getCurDownLoadStatu="+downLoadStatu);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (downLoadStatu) {
				case -1:
					iv_download_sqcto.getDrawable().setLevel(2);
					iv_download_sqcto.setEnabled(false);
					break;
				case 0:
					iv_download_sqcto.getDrawable().setLevel(0);
					iv_download_sqcto.setEnabled(true);
					break;
				case 1:
					iv_download_sqcto.getDrawable().setLevel(1);
					iv_download_sqcto.setEnabled(true);
					break;
				case 3:
					iv_download_sqcto.getDrawable().setLevel(0);
					iv_download_sqcto.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void getCurDuiJiangStatu(int duiJiangStatu) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (duiJiangStatu) {
				case -1:
					iv_talk_sqcto.getDrawable().setLevel(2);
					iv_talk_sqcto.setEnabled(false);
					break;
				case 1:
					iv_talk_sqcto.getDrawable().setLevel(1);
					iv_talk_sqcto.setEnabled(true);
					break;
				case 3:
					iv_talk_sqcto.getDrawable().setLevel(0);
					iv_talk_sqcto.setEnabled(true);
					break;
				case 5:
					iv_talk_sqcto.getDrawable().setLevel(0);
					iv_talk_sqcto.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	public void getCurReplayStatu(int replayStatu, int percent) {
		switch (replayStatu) {
		case 0:
			rg_replay_sqctopaly.setEnabled(true);
			break;
		case 1:
			rg_replay_sqctopaly.setEnabled(false);
			break;
		}
	}

	/**
	 * One Timer shared by auto-play. It is null when idle and created on demand in startVedio.
	 */
	Timer timer;
	@Override
	public void getError(final int index, int errorCode, String errorMessage) {
		ELog.i("startVedio", "getError..");
		if (index == startIndex){
			setAutoPlay(false);
		}
		if(isAutoPlay){
			DataForSqcto.getInstance().setIndex((index+1)%DataForSqcto.getInstance().getMloginInfo().devices.size());
			EMessage.obtain(mHandler, DEVICE_CHANGE,AUTOPLAY_VEDIO);
		}
	}

	@Override
	public void onClick() {
	}

	@Override
	public void startVedio(final int index) {
		ELog.i("startVedio", "startVedio..arg0=" + index+",startIndex="+startIndex);
		if (index == startIndex){
			setAutoPlay(false);
		}
		if(isAutoPlay){
			if(timer==null){
				timer = new Timer();
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					DataForSqcto.getInstance().setIndex((index+1)%DataForSqcto.getInstance().getMloginInfo().devices.size());
					EMessage.obtain(mHandler, DEVICE_CHANGE,AUTOPLAY_VEDIO);
				}
			}, autoPlayTime);
		}else{
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
		}
		
	}

	@Override
	public void startVedio() {

	}

	/**
	 * The flag changes at once, and the icon update is posted, so the callers on the Timer thread
	 * and the callback threads never touch views directly.
	 */
	private void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		if (isAutoPlay) {
			EMessage.obtain(mHandler, AUTOPLAY_TRUE);
		} else {
			EMessage.obtain(mHandler, AUTOPLAY_FALSE);
		}
	}
	
	@Override
	protected void onPause() {
		setAutoPlay(false);
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		playerFragment.stopVedio();
		super.onPause();
	}

	@Override
	public void getCurVedio(boolean isNull) {
		// isNull true posts level 0 for the voice icon, otherwise level 1.
		EMessage.obtain(mHandler, AUTO_CHANGE,isNull?0:1);
		}

	@Override
	public void hadScreenShot(String path) {
		ELog.i("hadScreenShot", "arg0="+path);
		if(!TextUtils.isEmpty(path)){
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  path)));
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"截图已保存");
		}else{
			EMessage.obtain(listFragment.mHandler, VedioListFragment.UPDATA_LISTVIEW);
		}
	}

	/**
	 * Length of a replay window in seconds, used by setReplayDate.
	 */
	private int REPLAYTIMELONG = 5*60;

	/**
	 * The player layout's original play button, stored on the first landscape switch so portrait
	 * can restore it.
	 */
	private ImageView defaultPlayBtn;
	
	private void setOnPlayTypeChangedListener(OnPlayTypeChangedListener onPlayTypeChangedListener) {
		this.onPlayTypeChangedListener = onPlayTypeChangedListener;
	}

	/**
	 * Toggles between two layouts. In the first, the tab block ll_sqcto is shown, the tab frame
	 * takes the remaining height through weight 1000 with height 0, and the video is fixed at
	 * 220dp. In the second, ll_sqcto is hidden, the video wraps its content and the tab frame
	 * fills its parent.
	 */
	public void onDoubleClick() {
		if(ll_sqcto.getVisibility() == View.GONE){
			ll_sqcto.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_sqctoplay.getLayoutParams();
			params.height = 0;
			params.weight = 1000;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_fg_vedio_sqcto.getLayoutParams();
			layoutParams.height = UtilsPic.Dp2Px(instance, 220);
		}else{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_fg_vedio_sqcto.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			ll_sqcto.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_sqctoplay.getLayoutParams();
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	public void getCurPlayType(boolean isReplay) {
		if(isReplay){
			rg_chat_sqctopaly.setEnabled(false);
			rg_chat_sqctopaly.setCompoundDrawables(null, drawableChatDisable, null, null);
			iv_sqcto_share.setEnabled(false);
		}else{
			iv_sqcto_share.setEnabled(true);
			rg_chat_sqctopaly.setEnabled(true);
			rg_chat_sqctopaly.setCompoundDrawables(null, drawableChat, null, null);
		}
	}
}
