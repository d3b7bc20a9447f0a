/*
 * Builds a black video panel around a GLLivePreview with a spinner, a centred play button, a timed
 * message banner and a replay seek bar, and drives playback, camera control, talk-back, download
 * and recording lists for one device channel. Work from stream, command and talk threads returns
 * through mHandler, whose messages and posted runnables run on the main looper and touch views and
 * listeners. device and channel hold the selection: startPlay clears and re-reads them from
 * DataForSqcto, while the other actions reuse the current one through select(). Camera commands
 * and downloads run one at a time on a single shared executor; talk-back and list queries get
 * their own threads.
 */
package com.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.vedio.CamCommand;
import cn.com.zalrifen.vedio.CamProperty;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.IEliumStreamListener;
import cn.com.zalrifen.vedio.SqctoStreamParser;
import cn.com.zalrifen.vedio.StramParser;
import cn.com.zalrifen.vedio.interfaces.CompleteScreenShotListener;
import cn.com.zalrifen.vedio.interfaces.DownLoadStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.DuiJiangStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.OnAudioChangeLinstener;
import cn.com.zalrifen.vedio.interfaces.OnMyRelativeClickListener;
import cn.com.zalrifen.vedio.interfaces.OnMyRelativeLongClickListener;
import cn.com.zalrifen.vedio.interfaces.OnStartVedioListener;
import cn.com.zalrifen.vedio.interfaces.OnVediplayErrorListener;
import cn.com.zalrifen.vedio.interfaces.PTZStatuChangeListener;
import cn.com.zalrifen.vedio.interfaces.ReplayStatuChangeListener;
import cn.com.zalrifen.vedio.replaybyoldprocotol.VideoList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放器视图: 画面, 播放按钮, 回放进度条, 提示文字; 云台, 预置点, 对讲, 下载与录像列表
 */
public class MyRelativeLayout extends RelativeLayout {
	/** 0: 显示 obj 文字; 2: 停止; 4: 开始播放; 16: 旋转后重新布局 */
	private static final int MSG_TEXT = 0, MSG_HIDE_TEXT = 1, MSG_STOP = 2, MSG_STATE = 3, MSG_START = 4, MSG_RELAYOUT = 16;
	/**
	 * One background thread shared by all instances, so PTZ, preset and download jobs run strictly
	 * in submission order and a long download delays later commands.
	 */
	private static final ExecutorService COMMANDS = Executors.newSingleThreadExecutor();

	private GLLivePreview glLivePreview;
	private ImageView defaultPlayBtn;
	private ImageView playBtn;
	private SeekBar seekBar;
	private ProgressBar progressBar;
	private TextView tv_msg;
	private Drawable seekBarDrawable;
	/**
	 * Image when not playing; btn_id_pause stays 0 until set, and then the built-in button is
	 * hidden during playback instead of showing a pause image.
	 */
	private int btn_id_play = R.drawable.realtimevideo_play1;
	private int btn_id_pause;
	/**
	 * Button size in dp, kept so MSG_RELAYOUT can reapply it.
	 */
	private int playBtnW = 48, playBtnH = 48;

	private CamProperty.TYPE_PLAY play = CamProperty.TYPE_PLAY.REAL_TIME;
	private String startTime;
	private String endTime;
	/**
	 * Replay window in epoch seconds; the seek bar's 0..100 maps onto it.
	 */
	private long replayBegin, replayEnd;
	/**
	 * Last replay percentage posted; -1 means none yet, so the first frame always reports.
	 */
	private int percent = -1;
	private DeviceInfo device;
	private int channel;
	/**
	 * Read from DataForSqcto on selection and passed to the start and error listeners.
	 */
	private int index;
	private volatile boolean ptzOn;
	/**
	 * Direction of the current swipe; non-null while a PTZ move runs, which blocks another until
	 * the finger lifts.
	 */
	private String ptzDirection;
	private volatile boolean talking;
	/**
	 * The open talk socket, kept so stopTalk can close it from another thread and end the talk
	 * loop.
	 */
	private volatile Socket talkSocket;
	/**
	 * Formatted start of a live recording; non-null between the first and second press of
	 * openDownLoad.
	 */
	private String recordStart;
	/**
	 * True while a download job is queued or running; openDownLoad ignores presses meanwhile.
	 */
	private boolean downloading;

	private OnStartVedioListener onStartVedioListener;
	private OnVediplayErrorListener onVediplayErrorListener;
	private OnMyRelativeClickListener onMyRelativeClickListener;
	private OnMyRelativeLongClickListener onMyRelativeLongClickListener;
	private DuiJiangStatuChangeListener duiJiangStatuChangeListener;
	private PTZStatuChangeListener ptzStatuChangeListener;
	private DownLoadStatuChangeListener downLoadStatuChangeListener;
	private ReplayStatuChangeListener replayStatuChangeListener;
	private OnAudioChangeLinstener onAudioChangeLinstener;
	private OnGetReplayVedioDataListListener onGetReplayVedioDataListListener;

	public interface OnGetReplayVedioDataListListener {
		void getVedioList(Vector<VideoList.VideoInfo> videoInfos);

		void getVedioListError();
	}

	public interface OnPlayStateChangeListener {
		void getCurPlayState(StramParser.PLAY_STATE state);
	}

	/** 解析线程报告状态, 界面按当前解析器的状态刷新 */
	private final OnPlayStateChangeListener onPlayStateChangeListener = new OnPlayStateChangeListener() {
		@Override
		public void getCurPlayState(StramParser.PLAY_STATE state) {
			// The state value is ignored; updateState re-reads the current parser on the main
			// thread.
			mHandler.sendEmptyMessage(MSG_STATE);
		}
	};

	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TEXT:
				if (msg.obj != null) {
					tv_msg.setText(msg.obj.toString());
					tv_msg.setVisibility(View.VISIBLE);
					// Restarting the hide timer keeps each new message visible for a full 3
					// seconds.
					removeMessages(MSG_HIDE_TEXT);
					sendEmptyMessageDelayed(MSG_HIDE_TEXT, 3000);
				}
				break;
			case MSG_HIDE_TEXT:
				tv_msg.setVisibility(View.GONE);
				break;
			case MSG_STOP:
				glLivePreview.stop(false);
				break;
			case MSG_STATE:
				updateState();
				break;
			case MSG_START:
				startPlay();
				break;
			// Reapplies the stored dp button size, then asks for a new layout and a redraw of the
			// frame.
			case MSG_RELAYOUT:
				setDefalutPlayBtnSize(playBtnW, playBtnH);
				requestLayout();
				glLivePreview.invalidate();
				break;
			}
		}
	};

	public MyRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		glLivePreview = new GLLivePreview(context, this);
		addView(glLivePreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, lp);

		defaultPlayBtn = new ImageView(context);
		defaultPlayBtn.setImageResource(btn_id_play);
		defaultPlayBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		defaultPlayBtn.setOnClickListener(playBtnClickListener);
		lp = new LayoutParams(dp(playBtnW), dp(playBtnH));
		lp.addRule(CENTER_IN_PARENT);
		addView(defaultPlayBtn, lp);
		// playBtn starts as the built-in button; setPlayBtn can swap in an outside view.
		playBtn = defaultPlayBtn;

		tv_msg = new TextView(context);
		tv_msg.setTextColor(Color.WHITE);
		tv_msg.setBackgroundColor(0x99000000);
		tv_msg.setPadding(dp(8), dp(4), dp(8), dp(4));
		tv_msg.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.topMargin = dp(10);
		addView(tv_msg, lp);

		seekBar = new SeekBar(context);
		seekBar.setMax(100);
		seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
		seekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
		seekBar.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Seeking applies only to replay with a selected device and a non-empty window.
				if (play != CamProperty.TYPE_PLAY.REAL_TIME && device != null && replayEnd > replayBegin) {
					// Example: window 1000..1600 s and progress 25 give 1000 + 600*25/100 = 1150;
					// a new REPLAY runs from there to replayEnd while replayBegin stays, so
					// progress remains relative to the whole window.
					long from = replayBegin + (replayEnd - replayBegin) * bar.getProgress() / 100;
					playStream(CamCommand.line("REPLAY", device, channel) + " " + format(from) + " " + format(replayEnd));
				}
			}
		});
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = dp(15);
		addView(seekBar, lp);

		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onMyRelativeClickListener != null) onMyRelativeClickListener.onClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (onMyRelativeLongClickListener != null) onMyRelativeLongClickListener.OnLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// One direction per touch: ignored when PTZ is off or a move is already running.
				if (!ptzOn || ptzDirection != null || e1 == null) return false;
				float mx = e2.getX() - e1.getX(), my = e2.getY() - e1.getY();
				// Movement under 20 dp is not yet a swipe.
				if (Math.max(Math.abs(mx), Math.abs(my)) < dp(20)) return false;
				// The larger axis decides: dx 60, dy -25 gives RIGHT; dx 10, dy -50 gives UP.
				ptzDirection = Math.abs(mx) > Math.abs(my) ? (mx > 0 ? "RIGHT" : "LEFT") : (my > 0 ? "DOWN" : "UP");
				ptz(ptzDirection);
				return true;
			}
		});
		glLivePreview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				int action = event.getActionMasked();
				// Lifting or cancelling after a swipe sends STOP and clears the direction,
				// allowing the next swipe.
				if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && ptzDirection != null) {
					ptzDirection = null;
					ptz("STOP");
				}
				// Consumes every event so the detector receives the whole sequence.
				return true;
			}
		});
	}

	private int dp(float v) {
		// Rounded to the nearest pixel: 48 dp at density 2.75 gives 132 + 0.5, truncated to 132.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void text(Object text) {
		// Goes through the handler so the banner is always changed on the main thread, whichever
		// thread calls.
		Message.obtain(mHandler, MSG_TEXT, text).sendToTarget();
	}

	private void text(int resId) {
		text(getResources().getString(resId));
	}

	private static String format(long sec) {
		// Epoch seconds to yyyyMMddHHmmss in the default time zone; parse below is its inverse.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(sec * 1000));
	}

	private static long parse(String yyyyMMddHHmmss) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime() / 1000;
		} catch (ParseException e) {
			// An unparseable time falls back to the current time.
			return System.currentTimeMillis() / 1000;
		}
	}

	/** 所选设备与通道: 正在播放的, 否则 DataForSqcto 当前的 */
	private boolean select() {
		// An existing selection is kept; startPlay clears device to force a fresh one.
		if (device != null) return true;
		DataForSqcto d = DataForSqcto.getInstance();
		DeviceInfo dev = d.getCurDevice();
		if (dev == null || dev.channels.size() == 0) return false;
		device = dev;
		// A stored channel number out of range falls back to channel 0.
		channel = d.getChannalNum() < dev.channels.size() ? d.getChannalNum() : 0;
		index = d.getIndex();
		return true;
	}

	/** 播放 DataForSqcto 当前设备的当前通道: 实时视频, 或 startTime 到 endTime 的回放 */
	public void startPlay() {
		// Clearing device makes select() read the current DataForSqcto device and channel.
		device = null;
		if (!select()) {
			text("尚未添加任何视频设备");
			return;
		}
		// Talk-back to the old device ends before switching streams.
		if (talking) stopTalk(3);
		String request;
		if (play == CamProperty.TYPE_PLAY.REAL_TIME) {
			request = CamCommand.line("LIVE", device, channel);
		} else {
			// Without a start time the replay covers the last 300 s; without an end time it runs
			// 300 s from the start.
			replayBegin = startTime == null ? System.currentTimeMillis() / 1000 - 300 : parse(startTime);
			replayEnd = endTime == null ? replayBegin + 300 : parse(endTime);
			// Reset so the new replay's first progress is reported even if it equals the old
			// value.
			percent = -1;
			seekBar.setProgress(0);
			request = CamCommand.line("REPLAY", device, channel) + " " + format(replayBegin) + " " + format(replayEnd);
		}
		playStream(request);
		if (onStartVedioListener != null) onStartVedioListener.startVedio();
		DeviceInfo.ChannelInfo ch = device.channels.get(channel);
		// A channel without PTZ forces PTZ mode off; reported status 0 is on, 1 off, -1
		// unavailable.
		if (!ch.hasPTZ) ptzOn = false;
		reportPTZ(ch.hasPTZ ? (ptzOn ? 0 : 1) : -1);
		// 3 is the same status stopTalk reports; -1 when the device cannot talk.
		reportDuiJiang(device.canTalk ? 3 : -1);
		// The download status is reset to 0 only when no download or live recording is in
		// progress.
		if (!downloading && recordStart == null) reportDownLoad(0);
	}

	private void playStream(String request) {
		// Streams from the device's RSIP and RSPort; play() stops any earlier stream first.
		glLivePreview.play(device, channel, device.RSIP, device.RSPort, request);
		updateState();
	}

	/** GLLivePreview.stop 之后 */
	void onStopped() {
		// Talk-back ends with the stream, and the refresh goes through the handler so it runs on
		// the main thread.
		if (talking) stopTalk(3);
		mHandler.sendEmptyMessage(MSG_STATE);
	}

	private void updateState() {
		SqctoStreamParser p = glLivePreview.getParser();
		// No parser counts as STOP.
		StramParser.PLAY_STATE st = p == null ? StramParser.PLAY_STATE.STOP : p.getState();
		boolean playing = p != null && p.isPlaying();
		// The spinner shows only while playing and still connecting.
		progressBar.setVisibility(playing && (st == StramParser.PLAY_STATE.CONNECTING
				|| st == StramParser.PLAY_STATE.CONNECTING_SUCCESS) ? View.VISIBLE : View.GONE);
		boolean showPause = playing && !p.isPausing();
		// With no pause image, the built-in button is hidden during playback; an outside button
		// keeps its visibility.
		if (showPause && btn_id_pause == 0) {
			if (playBtn == defaultPlayBtn) playBtn.setVisibility(View.GONE);
		} else {
			playBtn.setImageResource(showPause ? btn_id_pause : btn_id_play);
			if (playBtn == defaultPlayBtn) playBtn.setVisibility(View.VISIBLE);
		}
		seekBar.setVisibility(play == CamProperty.TYPE_PLAY.REAL_TIME ? View.GONE : View.VISIBLE);
		seekBar.setEnabled(playing);
		// The disabled style replaces any custom drawable while not playing; the custom one
		// returns once playback resumes.
		seekBar.setProgressDrawable(playing ? (seekBarDrawable != null ? seekBarDrawable
				: getResources().getDrawable(R.drawable.seekbar_style)) : getResources().getDrawable(R.drawable.seekbat_enable_false_style));
	}

	/** 播放按钮: 未播放时开始, 播放中暂停, 暂停时继续 */
	public View.OnClickListener playBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SqctoStreamParser p = glLivePreview.getParser();
			// Starts when there is no parser or it is not playing; otherwise toggles pause.
			if (p == null || !p.isPlaying()) {
				startPlay();
			} else if (p.isPausing()) {
				p.backtoNormal();
			} else {
				p.setPauseCommand();
			}
			updateState();
		}
	};

	// ---- 解析线程的回调 (GLLivePreview.Session) ----

	void onStreamStart(final boolean hasAudio) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onStartVedioListener != null) onStartVedioListener.startVedio(index);
				// The listener receives the inverse of hasAudio.
				if (onAudioChangeLinstener != null) onAudioChangeLinstener.getCurVedio(!hasAudio);
				// Replay status 1 at 0 percent marks the replay as started.
				if (play != CamProperty.TYPE_PLAY.REAL_TIME) reportReplay(1, 0);
			}
		});
	}

	void onStreamError(final int code, final IEliumStreamListener.ERROR error) {
		// A TIME_OUT error wins, any other error means an aborted stream, and only a null error is
		// read by code: 405, 404, 403, else the generic message; e.g. 404 with a null error gives
		// device_offline.
		int id = error == IEliumStreamListener.ERROR.TIME_OUT ? R.string.connection_timeout
				: error != null ? R.string.video_abort
				: code == 405 ? R.string.connect_failed
				: code == 404 ? R.string.device_offline
				: code == 403 ? R.string.password_error : R.string.other_error;
		final String msg = getResources().getString(id);
		text(msg);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onVediplayErrorListener != null) onVediplayErrorListener.getError(index, code, msg);
				// Replay listeners get status 0 with the last posted percent, or 0 if none.
				if (play != CamProperty.TYPE_PLAY.REAL_TIME) reportReplay(0, Math.max(percent, 0));
			}
		});
	}

	void onStreamEnd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The end of a stream fills the bar and reports status 0 at 100 percent; this runs
				// for live streams too.
				seekBar.setProgress(100);
				reportReplay(0, 100);
			}
		});
	}

	void onFrame(long time) {
		// Live streams and an empty window produce no progress.
		if (play == CamProperty.TYPE_PLAY.REAL_TIME || replayEnd <= replayBegin) return;
		// Clamped to 0..100; example: window 1000..1600 and frame time 1300 give 300*100/600 = 50.
		final int p = (int) Math.max(0, Math.min(100, (time - replayBegin) * 100 / (replayEnd - replayBegin)));
		// Repeated values are not posted to the main thread.
		if (p == percent) return;
		percent = p;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				seekBar.setProgress(p);
				reportReplay(1, p);
			}
		});
	}

	private void reportReplay(int statu, int p) {
		// Calls the listener directly; every caller runs inside a runnable posted to the main
		// thread.
		if (replayStatuChangeListener != null) replayStatuChangeListener.getCurReplayStatu(statu, p);
	}

	private void reportPTZ(final int statu) {
		// PTZ, talk and download reports are posted, so listeners get them on the main thread in
		// posting order from any thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ptzStatuChangeListener != null) ptzStatuChangeListener.getPTZStatu(statu);
			}
		});
	}

	private void reportDuiJiang(final int statu) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (duiJiangStatuChangeListener != null) duiJiangStatuChangeListener.getCurDuiJiangStatu(statu);
			}
		});
	}

	private void reportDownLoad(final int statu) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (downLoadStatuChangeListener != null) downLoadStatuChangeListener.getCurDownLoadStatu(statu);
			}
		});
	}

	// ---- 云台与预置点 ----

	/** 打开或关闭云台: 打开时在画面上滑动转动镜头 */
	public void openPTZ() {
		// Without a PTZ channel the mode is forced off and reported as -1.
		if (!select() || !device.channels.get(channel).hasPTZ) {
			ptzOn = false;
			reportPTZ(-1);
			return;
		}
		// Turning off sends no command; a swipe already running still ends with its own STOP on
		// lift.
		if (ptzOn) {
			ptzOn = false;
			reportPTZ(1);
			return;
		}
		// Turning on first sends STOP, and only its success enables swiping.
		final String line = CamCommand.line("PTZ", device, channel) + " STOP";
		// Captured so the command targets this device even if the selection changes before the job
		// runs.
		final DeviceInfo dev = device;
		COMMANDS.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = command(dev, line);
				ptzOn = ok;
				reportPTZ(ok ? 0 : -1);
			}
		});
	}

	/** 当前通道带云台 */
	public boolean isPTZParams() {
		return select() && device.channels.get(channel).hasPTZ;
	}

	private void ptz(String direction) {
		if (!select()) return;
		final DeviceInfo dev = device;
		final String line = CamCommand.line("PTZ", dev, channel) + " " + direction;
		COMMANDS.execute(new Runnable() {
			@Override
			public void run() {
				command(dev, line);
			}
		});
	}

	/** 调用预置点 (300..555) */
	public void setPresetPoints(int point) {
		if (!select()) return;
		final DeviceInfo dev = device;
		final String line = CamCommand.line("PRESET", dev, channel) + " " + point;
		COMMANDS.execute(new Runnable() {
			@Override
			public void run() {
				command(dev, line);
			}
		});
	}

	private boolean command(DeviceInfo dev, String line) {
		try {
			// True only when CamCommand.ok accepts the reply; an I/O error or a rejected reply
			// both show command_error and return false.
			if (CamCommand.ok(CamCommand.send(dev.RSIP, dev.RSPort, line))) return true;
		} catch (IOException e) {
			ELog.e("MyRelativeLayout", line + ": " + e);
		}
		text(R.string.command_error);
		return false;
	}

	// ---- 对讲 ----

	/** 开始或停止对讲: 麦克风的声音发往设备的对讲服务器 */
	public void openDuiJiang() {
		// Talk needs a selected device with canTalk set; otherwise status -1.
		if (!select() || !device.canTalk) {
			reportDuiJiang(-1);
			return;
		}
		// A second call while talking ends it with status 3.
		if (talking) {
			stopTalk(3);
			return;
		}
		// Set before the thread starts so a quick second call can cancel; status 1 means
		// connecting.
		talking = true;
		reportDuiJiang(1);
		text(R.string.talking_connecting);
		final DeviceInfo dev = device;
		final String line = CamCommand.line("TALK", dev, channel);
		new Thread(new Runnable() {
			@Override
			public void run() {
				talk(dev, line);
			}
		}, "talk").start();
	}

	private void talk(DeviceInfo dev, String line) {
		AudioRecord rec = null;
		Socket socket = null;
		try {
			socket = CamCommand.open(dev.ASip, dev.ASport);
			// Published so stopTalk can close it and break the thread out of its socket calls.
			talkSocket = socket;
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
			// The first reply line must start with 200, or the talk is refused.
			if (!readLine(socket.getInputStream()).startsWith("200")) throw new IOException("talk refused");
			// At least 640 bytes, one 40 ms chunk of 8000 Hz 16-bit mono: 8000*2*0.04 = 640.
			int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			rec.startRecording();
			// Cancelled while connecting: leave quietly, and the finally block releases recorder
			// and socket.
			if (!talking) return;
			text(R.string.talking_connected);
			byte[] buf = new byte[640];
			while (talking) {
				int n = rec.read(buf, 0, buf.length);
				if (n > 0) {
					// Each chunk goes out as TYPE_AUDIO, a big-endian 4-byte length from writeInt,
					// then the PCM bytes.
					out.write(SqctoStreamParser.TYPE_AUDIO);
					out.writeInt(n);
					out.write(buf, 0, n);
					out.flush();
				} else {
					// No data yet: wait 20 ms before reading again rather than spin.
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			ELog.e("MyRelativeLayout", "talk: " + e);
			// An error while still talking reports abort status 5; once stopTalk has cleared
			// talking, the closed-socket error is only logged.
			if (talking) {
				talking = false;
				text(R.string.talking_abort);
				reportDuiJiang(5);
			}
		} finally {
			if (rec != null) rec.release();
			close(socket);
			// Cleared on every exit so a later stopTalk finds nothing to close.
			talkSocket = null;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		// Reads one byte at a time up to the newline, which is not kept; end of stream first
		// throws.
		while ((c = in.read()) != '\n') {
			if (c < 0) throw new IOException("closed");
			sb.append((char) c);
		}
		return sb.toString();
	}

	private void stopTalk(int statu) {
		// Clearing talking ends the send loop; closing the socket breaks a thread blocked on it.
		talking = false;
		close(talkSocket);
		reportDuiJiang(statu);
	}

	private static void close(Socket s) {
		try {
			if (s != null) s.close();
		} catch (IOException e) {
			ELog.e("MyRelativeLayout", "close " + e);
		}
	}

	// ---- 下载 ----

	/** 实时视频: 第一次按下开始录制, 再按下时下载这段时间; 回放: 下载回放时间段. 文件存在 zalrifenCashe/vedio */
	public void openDownLoad() {
		if (!select()) {
			reportDownLoad(-1);
			return;
		}
		// One download at a time; presses are ignored while one runs.
		if (downloading) return;
		String start, end;
		if (play == CamProperty.TYPE_PLAY.REAL_TIME) {
			// Live mode: the first press stores the start time and reports 1; the second downloads
			// from then to now.
			if (recordStart == null) {
				recordStart = format(System.currentTimeMillis() / 1000);
				reportDownLoad(1);
				return;
			}
			start = recordStart;
			end = format(System.currentTimeMillis() / 1000);
			recordStart = null;
		} else {
			// Replay mode downloads the whole replay window, not only what was watched.
			start = format(replayBegin);
			end = format(replayEnd);
		}
		downloading = true;
		reportDownLoad(1);
		final DeviceInfo dev = device;
		final String line = CamCommand.line("DOWNLOAD", dev, channel) + " " + start + " " + end;
		// The name joins device id, channel port, start and end, so each range of a channel gets
		// its own file and the same range again overwrites it.
		final File file = new File(Environment.getExternalStorageDirectory(), "zalrifenCashe/vedio/"
				+ dev.id + "_" + dev.channels.get(channel).channelport + "_" + start + "_" + end + ".sqv");
		COMMANDS.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(dev, line, file);
				// downloading is cleared on the main thread, where openDownLoad reads it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
					}
				});
				if (ok) {
					text("已保存 " + file.getAbsolutePath());
				} else {
					// A failed download removes any partial file.
					file.delete();
					text(R.string.command_error);
				}
				// Download status 3 on success, 0 after failure.
				reportDownLoad(ok ? 3 : 0);
			}
		});
	}

	/** 把 DOWNLOAD 的应答原样存入文件, 直到服务器关闭连接 */
	private static boolean download(DeviceInfo dev, String line, File file) {
		Socket socket = null;
		try {
			socket = CamCommand.open(dev.RSIP, dev.RSPort);
			socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The reply begins with two big-endian ints, status then stream type; any status but
			// 200 saves nothing.
			int status = in.readInt();
			int streamType = in.readInt();
			if (status != 200) return false;
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// Both header ints are written back, so the file starts with the same 8 bytes as
				// the reply.
				new DataOutputStream(out).writeInt(status);
				new DataOutputStream(out).writeInt(streamType);
				byte[] buf = new byte[64 * 1024];
				int n;
				// Copies until read returns -1 when the server closes the connection.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			ELog.e("MyRelativeLayout", line + ": " + e);
			return false;
		} finally {
			close(socket);
		}
	}

	// ---- 录像列表 ----

	public void setOnGetReplayVedioDataListListener(OnGetReplayVedioDataListListener l) {
		onGetReplayVedioDataListListener = l;
	}

	/** 取 dev 当前通道在 date (yyyy-MM-dd) 的录像, 结果交给 OnGetReplayVedioDataListListener */
	public void getVedioListJust(final DeviceInfo dev, final String date) {
		int n = DataForSqcto.getInstance().getChannalNum();
		// The playing channel for the playing device, else DataForSqcto's channel when in range,
		// else 0.
		final int ch = dev == device ? channel : n < dev.channels.size() ? n : 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Vector<VideoList.VideoInfo> list = null;
				try {
					// An I/O error leaves list null, and a null result is reported through
					// getVedioListError.
					list = VideoList.getVideoList(dev, ch, date);
				} catch (IOException e) {
					ELog.e("MyRelativeLayout", "LIST " + date + ": " + e);
				}
				final Vector<VideoList.VideoInfo> result = list;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the result arrives, so one set meanwhile still
						// receives it.
						OnGetReplayVedioDataListListener l = onGetReplayVedioDataListListener;
						if (l == null) return;
						if (result == null) l.getVedioListError();
						else l.getVedioList(result);
					}
				});
			}
		}, "LIST").start();
	}

	// ---- 属性 ----

	public GLLivePreview getGlLivePreview() {
		return glLivePreview;
	}

	public OnPlayStateChangeListener getOnPlayStateChangeListener() {
		return onPlayStateChangeListener;
	}

	/**
	 * Takes effect on the next startPlay; only the seek bar's visibility changes now.
	 */
	public void setPlay(CamProperty.TYPE_PLAY play) {
		this.play = play;
		updateState();
	}

	public CamProperty.TYPE_PLAY getPlay() {
		return play;
	}

	/** 回放开始时间 yyyyMMddHHmmss */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/** 回放结束时间 yyyyMMddHHmmss */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setProgressBarStyle(int drawable) {
		progressBar.setIndeterminateDrawable(getResources().getDrawable(drawable));
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	/** 进度条的底色, 进度色, 第二进度色 (颜色资源) */
	public void setSeekBarStyleColorID(int background, int progress, int secondary) {
		Resources r = getResources();
		// Layers go background, secondary, progress so progress draws on top; each ClipDrawable
		// shows the left share matching the level the SeekBar sets.
		LayerDrawable d = new LayerDrawable(new Drawable[] { new ColorDrawable(r.getColor(background)),
				new ClipDrawable(new ColorDrawable(r.getColor(secondary)), Gravity.LEFT, ClipDrawable.HORIZONTAL),
				new ClipDrawable(new ColorDrawable(r.getColor(progress)), Gravity.LEFT, ClipDrawable.HORIZONTAL) });
		// The standard ids let the progress bar find the layers whose levels it sets.
		d.setId(0, android.R.id.background);
		d.setId(1, android.R.id.secondaryProgress);
		d.setId(2, android.R.id.progress);
		seekBarDrawable = d;
		updateState();
	}

	public ImageView getPlayBtn() {
		return playBtn;
	}

	/** 换用另一个按钮显示播放状态 (它的点击由调用者接到 playBtnClickListener) */
	public void setPlayBtn(ImageView btn) {
		// The old button keeps its last image; updateState now drives only the new one, and only
		// the built-in button is ever shown or hidden.
		playBtn = btn;
		updateState();
	}

	public void setBtn_id_play(int id) {
		btn_id_play = id;
		updateState();
	}

	public void setBtn_id_pause(int id) {
		btn_id_pause = id;
		updateState();
	}

	/** 自带播放按钮的大小 (dp) */
	public void setDefalutPlayBtnSize(int w, int h) {
		playBtnW = w;
		playBtnH = h;
		// Edits the existing LayoutParams so the CENTER_IN_PARENT rule is kept.
		ViewGroup.LayoutParams lp = defaultPlayBtn.getLayoutParams();
		lp.width = dp(w);
		lp.height = dp(h);
		defaultPlayBtn.setLayoutParams(lp);
	}

	public void setCompleteScreenShotListener(CompleteScreenShotListener l) {
		glLivePreview.setCompleteScreenShotListener(l);
	}

	public void setOnStartVedioListener(OnStartVedioListener l) {
		onStartVedioListener = l;
	}

	public void setOnVediplayErrorListener(OnVediplayErrorListener l) {
		onVediplayErrorListener = l;
	}

	public void setOnMyRelativeClickListener(OnMyRelativeClickListener l) {
		onMyRelativeClickListener = l;
	}

	public void setOnMyRelativeLongClickListener(OnMyRelativeLongClickListener l) {
		onMyRelativeLongClickListener = l;
	}

	public void setDuiJiangStatuChangeListener(DuiJiangStatuChangeListener l) {
		duiJiangStatuChangeListener = l;
	}

	public void setPTZStatuChangeListener(PTZStatuChangeListener l) {
		ptzStatuChangeListener = l;
	}

	public void setDownLoadStatuChangeListener(DownLoadStatuChangeListener l) {
		downLoadStatuChangeListener = l;
	}

	public void setReplayStatuChangeListener(ReplayStatuChangeListener l) {
		replayStatuChangeListener = l;
	}

	public void setOnAudioChangeLinstener(OnAudioChangeLinstener l) {
		onAudioChangeLinstener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops a running stream when the view leaves the window, dropping the last frame.
		if (glLivePreview.getParser() != null) glLivePreview.stop(false);
		super.onDetachedFromWindow();
	}
}
