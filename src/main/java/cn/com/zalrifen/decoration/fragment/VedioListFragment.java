/*
 * Shows a pull-to-refresh grid with one cell per channel of every device in the current login
 * info, and hands a tapped channel to the video player. setmLoginInfo and checklineComplete feed
 * getListData, which flattens devices into terminalInfos and records each device's channel count
 * in numOfdev; mHandler then refreshes the adapter on its own thread. On a tap, posi2dev uses
 * numOfdev to turn the grid position back into a device index and channel, which go into the
 * DataForSqcto singleton before DEVICE_CHANGE is sent to SqCtoPlayer. initView must run before
 * setOnClick, since it creates the view and adapter that setOnClick uses.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SqCtoPlayer;
import cn.com.zalrifen.decoration.adapter.VedioListAdapter;
import cn.com.zalrifen.decoration.interfaces.OnCheckOnLineCompleteListener;
import cn.com.zalrifen.decoration.server.ChackOnline;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.decoration.view.PullToRefreshBase;
import cn.com.zalrifen.decoration.view.PullToRefreshGridView;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.LoginInfo;
import cn.com.zalrifen.vedio.TerminalInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

@SuppressLint("ValidFragment")
public class VedioListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener, OnCheckOnLineCompleteListener {
	VedioListAdapter adapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private Activity activity;
	View view;
	public static final int UPDATA_LISTVIEW = 0;
	private final int COMPLECT_REFRESH = 3;
	public Vector<TerminalInfo> terminalInfos;// 装载码分通道视频设备的信息

	private GridView mGridView;
	/**
	 * Starts at 0, so the first pull always runs an online check.
	 */
	long endT;// 下拉刷新的时间
	private LoginInfo mLoginInfo;
	private Vector<Integer> numOfdev;// 记录每个设备的通道数目

	/**
	 * Used by the system when it rebuilds the fragment; onAttach then takes the activity.
	 */
	public VedioListFragment() {
	}

	/**
	 * onAttach later replaces this activity with the one the fragment is actually attached to.
	 */
	public VedioListFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Stores the login info and rebuilds the list at once. When checkOnline is true it also starts
	 * an online check, which calls back with checkOnline false, so the check does not repeat.
	 */
	public void setmLoginInfo(LoginInfo mLoginInfo, boolean checkOnline) {
		this.mLoginInfo = mLoginInfo;
		if (checkOnline) {
			ChackOnline chackOnline = new ChackOnline(mLoginInfo);
			chackOnline.chack();
			chackOnline.setOnCheckOnLineCompleteListener(this);
		}
		getListData();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_LISTVIEW:
				updateListView(adapter, terminalInfos, activity);
				break;
			case COMPLECT_REFRESH:
				mPullRefreshGridView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public void findID() {

	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vediolist, container, false);
		DeviceInfo.imagePath = activity.getFilesDir();
		int[] screenSize = UtilsPic.getwindwsWaH(activity);

		// For a 1080x1920 screen where 10 dp is 30 px, minSiz is 540 - 30 = 510 and net_H is 510 *
		// 720 / 1280 = 286 after integer division.
		int minSiz = Math.min(screenSize[0], screenSize[1]) / 2
				- UtilsPic.Dp2Px(activity, 10.0F);
		int net_W = minSiz;
		int net_H = minSiz * 720 / 1280;

		adapter = new VedioListAdapter(activity, net_W, net_H);
		return view;
	}

	@Override
	public void setOnClick() {
		// Uses view from initView, so this fails if initView has not run first.
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pf_vediolist);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(this);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TerminalInfo ter = (TerminalInfo) mGridView.getAdapter()
						.getItem(position);

				// dn[0] is the device index and dn[1] is the grid position of that device's first
				// channel; both are -1 past the last channel.
				int[] dn = posi2dev(position);
				if (dn[1] == -1 || dn[0] == -1 || SqCtoPlayer.instance == null
						|| ter == null) {
					return;
				}
				DataForSqcto df = DataForSqcto.getInstance();
				df.setIndex(dn[0]);
				// Position 4 with channel counts [3, 2] gives device 1 and channel 4 - 3 = 1.
				df.setChannalNum(position - dn[1]);

				// Sends DEVICE_CHANGE only when that channel exists in the singleton's own login
				// info for the chosen device.
				if (position - dn[1] < DataForSqcto.getInstance()
						.getMloginInfo().devices
						.get(DataForSqcto.getInstance().getIndex()).channels
						.size())
					EMessage.obtain(SqCtoPlayer.instance.mHandler, SqCtoPlayer.DEVICE_CHANGE);

			}
		});
	}

	@Override
	public void onRefresh() {
		long startT = System.currentTimeMillis();
		// endT is updated on every pull, so repeated pulls less than 10 seconds apart never start
		// a check.
		if (startT - endT > 10 * 1000) {// 每十秒钟更新一次列表
			ChackOnline chackOnline = new ChackOnline(mLoginInfo);
			chackOnline.chack();
			chackOnline.setOnCheckOnLineCompleteListener(this);
		}
		endT = startT;
		// The refresh indicator is closed after 2 seconds whether or not a check was started.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(COMPLECT_REFRESH);
			}
		}, 2000);// 延迟2000毫秒发送消息

	}

	// 获得ListView的数据源
	public synchronized void getListData() {
		// Both vectors are reused and emptied, so old entries never survive a rebuild; with null
		// login info or no devices the grid data ends up empty and no update message is posted.
		if (terminalInfos != null) {
			terminalInfos.clear();
		} else
			terminalInfos = new Vector<TerminalInfo>();

		if (numOfdev == null)
			numOfdev = new Vector<Integer>();
		else {
			numOfdev.clear();
		}
		for (int i = 0; (mLoginInfo != null && i < mLoginInfo.devices.size()); i++) {
			numOfdev.add(mLoginInfo.devices.get(i).channels.size());
			for (int j = 0; j < mLoginInfo.devices.get(i).channels.size(); j++) {

				TerminalInfo terminalInfo = new TerminalInfo();
				terminalInfo.RSIP = mLoginInfo.devices.get(i).RSIP;
				terminalInfo.RSPort = mLoginInfo.devices.get(i).RSPort;
				// Device numbers are 1-based and zero-padded, so device 0 gives "01" and device 11
				// gives "12".
				String num = String.format("%02d", (i + 1));
				terminalInfo.num = num;
				terminalInfo.px = mLoginInfo.devices.get(i).px;
				terminalInfo.py = mLoginInfo.devices.get(i).py;
				terminalInfo.groupID = mLoginInfo.devices.get(i).groupID;
				terminalInfo.name = mLoginInfo.devices.get(i).channels.get(j).name;
				terminalInfo.deviceName = mLoginInfo.devices.get(i).name;
				terminalInfo.id = mLoginInfo.devices.get(i).id;
				terminalInfo.ACode = mLoginInfo.devices.get(i).acode;
				terminalInfo.Code = mLoginInfo.devices.get(i).code;
				terminalInfo.channalNum = j;
				terminalInfo.ip = mLoginInfo.devices.get(i).ip;
				terminalInfo.port = mLoginInfo.devices.get(i).port;
				terminalInfo.ASip = mLoginInfo.devices.get(i).ASip;
				terminalInfo.ASport = mLoginInfo.devices.get(i).ASport;
				terminalInfo.LanIP = mLoginInfo.devices.get(i).LanIP;
				terminalInfo.result = mLoginInfo.devices.get(i).channels.get(j).result;
				// Throws NumberFormatException when a channel id is not a decimal integer.
				terminalInfo.channelID = Integer
						.parseInt(mLoginInfo.devices.get(i).channels.get(j).id);
				terminalInfo.thumbName = mLoginInfo.devices.get(i).channels
						.get(j).thumbsName;
				terminalInfo.deviceType = mLoginInfo.devices.get(i).deciveType;
				terminalInfo.hasAlarm = mLoginInfo.devices.get(i).hasAlarm;
				terminalInfo.memberGroupsID = mLoginInfo.devices.get(i).MemberGroupIDs;
				terminalInfo.expirationTime = mLoginInfo.devices.get(i).expirationTime;

				terminalInfos.add(terminalInfo);
			}
			// Posted once per device, so the adapter may update several times during a single
			// rebuild.
			EMessage.obtain(mHandler, UPDATA_LISTVIEW);

		}
	}

	/**
	 * gridview的位置对应设备在设备列表中的位置
	 */
	private int[] posi2dev(int position) {
		// Running sum of channel counts: with counts [3, 2], position 2 stops at sum 3, giving [0,
		// 0]; devices with no channels never match.
		int[] e = new int[2];
		e[0] = -1;
		e[1] = -1;
		int sum = 0;
		for (int i = 0; i < numOfdev.size(); i++) {

			sum = sum + numOfdev.get(i);
			if (sum >= position + 1) {

				e[0] = i;
				e[1] = sum - numOfdev.get(i);
				break;
			}

		}
		return e;
	}

	@Override
	public void onLoading() {

	}

	// 登陆通道验证结束
	@Override
	public void checklineComplete(LoginInfo loginInfo) {
		setmLoginInfo(loginInfo, false);
	}

}
