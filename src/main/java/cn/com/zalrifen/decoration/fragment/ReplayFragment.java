/*
 * Drives a replay screen: a rotating dial picks a time of day, and a pair of radio buttons plus a
 * date picker pick the day. Each change to the day label fetches that day's recordings for the
 * current device. The result comes back through getVedioList, where clips are merged into time
 * buckets and turned into arcs of start and sweep angle for the registered listener, which
 * setOnClick sets to the dial. Tapping the pointer posts the day joined to the dial's HHmmss value
 * to the player activity's handler. findID must run before setOnClick, and onAttach must have
 * stored a SqCtoPlayer host.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.SqCtoPlayer;
import cn.com.zalrifen.decoration.domain.TimeBucket;
import cn.com.zalrifen.decoration.interfaces.OnEClickListener;
import cn.com.zalrifen.decoration.interfaces.OnGetAllTiemBucketCompleteListener;
import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.decoration.view.MyCycleRadioButton;
import cn.com.zalrifen.decoration.view.TouchRoateImageView;
import cn.com.zalrifen.vedio.DataForSqcto;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.vedio.replaybyoldprocotol.VideoList;

import com.common.view.MyRelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ReplayFragment extends BaseFragment implements TouchRoateImageView.OnDegreeChangeListener, MyRelativeLayout.OnGetReplayVedioDataListListener {
	/**
	 * HHmmss from the dial, written by getTime; it stays null until the dial first reports a
	 * degree, and is read as "000000" then.
	 */
	private String strtime;
	private String strtimeShow;
	private RadioGroup rg_replay;
	private TouchRoateImageView iv_zhuanpan_replay;
	private ImageView iv_zhizhen_replay;
	private TextView tv_time_replay;
	private TextView tv_day_replay;
	private MyCycleRadioButton rb_l_replay;
	private MyCycleRadioButton rb_r_replay;

	View layout;
	SqCtoPlayer ctoPlayer;
	/**
	 * Compact yyyyMMdd from the date picker; it stays null until a date is confirmed.
	 */
	String dataForMore = null;
	/** 回放录像起始、结束时间判定出错差值 */
	int errorTimeSecond = 60;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ctoPlayer is only set when the host is a SqCtoPlayer, yet setOnClick and
		// getReplayVedioDataList dereference it.
		if (activity instanceof SqCtoPlayer) {
			ctoPlayer = (SqCtoPlayer) activity;
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_replay, container, false);
		return layout;
	}

	/**
	 * Joins a day and the dial time. With the left button at index 1, the day offset is -1. With
	 * the right button and no picked date, the day is today from getDateString.
	 */
	private String completeStartTimeString() {
		String time = null;
		if (rg_replay.getCheckedRadioButtonId() == R.id.rb_l_replay) {
			int dayOffset=-rb_l_replay.getCurIndex();
			time = UtilsTime.getDateByString(new Date(), dayOffset) + (strtime == null ? "000000" : strtime);
		} else {
			if(dataForMore == null){
				Calendar.getInstance().setTime(new Date());
				// Each Calendar.getInstance() call gives a new calendar at the current time; MONTH
				// is zero-based, hence +1.
				String dateString = getDateString(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
				time = dateString + (strtime == null ? "000000" : strtime);
			}else{
				time = dataForMore + (strtime == null ? "000000" : strtime);
			}
		}
		return time;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public void setOnClick() {
		// The dial is also the bucket listener, so the arcs built in completeTime2angle reach it.
		setOnGetAllTiemBucketCompleteListener(iv_zhuanpan_replay);
		ctoPlayer.playerFragment.getLayout().setSeekBarStyleColorID(android.R.color.darker_gray, R.color.white_main_select, R.color.white_main_select);
		rb_l_replay.setEClick(new OnEClickListener() {
			@SuppressLint("SimpleDateFormat") @Override
			public void onEClick() {
				Calendar instance = Calendar.getInstance();
				instance.setTime(new Date());
				// Indexes 0, 1 and 2 match today, yesterday and the day before. A lenient Calendar
				// rolls a DATE below 1 into the previous month.
				instance.set(Calendar.DATE, instance.get(Calendar.DATE) + -rb_l_replay.getCurIndex());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Setting the label fires the watcher below and so refetches the list.
				tv_day_replay.setText(simpleDateFormat.format(instance.getTime()));
			}
		});
		rb_r_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final DatePicker datePicker = new DatePicker(getActivity());
				builder.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						// DatePicker months are zero-based.
						int month = datePicker.getMonth() + 1;
						int dayOfMonth = datePicker.getDayOfMonth();
						// The label takes the dashed form used everywhere for fetching, while
						// dataForMore keeps the compact form for the start string.
						tv_day_replay.setText(new StringBuilder().append(year).append("-").append(month < 10 ? "0" + month : month).append("-").append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth).toString());
						dataForMore = getDateString(year,month,dayOfMonth);
					}
				}).setView(datePicker).create().show();
			}
		});
		tv_day_replay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every label change requests the recordings for that date text.
				getReplayVedioDataList(tv_day_replay.getText().toString().trim());
			}
		});
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// This runs after the watcher is attached, so today's list is fetched at setup.
		tv_day_replay.setText(simpleDateFormat.format(new Date()));
		iv_zhuanpan_replay.setOnDegreeChangeListener(this);
		rb_l_replay.setStrings(new String[]{"今天","昨天","前天"});
		rb_r_replay.setStrings(new String[]{"更多..."});
		iv_zhizhen_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // This goes through the static SqCtoPlayer.instance, not ctoPlayer.
				 EMessage.obtain(SqCtoPlayer.instance.mHandler, SqCtoPlayer.DEVICE_CHANGE_REPLAY, completeStartTimeString());
			}
		});
	}

	@Override
	public void findID() {
		rg_replay = (RadioGroup) layout.findViewById(R.id.rg_replay);
		iv_zhuanpan_replay = (TouchRoateImageView) layout.findViewById(R.id.iv_zhuanpan_replay);
		iv_zhizhen_replay = (ImageView) layout.findViewById(R.id.iv_zhizhen_replay);
		tv_time_replay = (TextView) layout.findViewById(R.id.tv_time_replay);
		tv_day_replay = (TextView) layout.findViewById(R.id.tv_day_replay);
		rb_l_replay = (MyCycleRadioButton) layout.findViewById(R.id.rb_l_replay);
		rb_r_replay = (MyCycleRadioButton) layout.findViewById(R.id.rb_r_replay);
	}
	/**
	 * Pads month and day to two digits and leaves the year as is; m=3, d=17 gives the year
	 * followed by "0317".
	 */
	private String getDateString(int y,int m,int d){
		StringBuffer sb = new StringBuffer();
		sb.append(y);
		if(m < 10)sb.append("0"+m);
		else sb.append(m);
		if(d < 10)sb.append("0"+d);
		else sb.append(d);
		return sb.toString();
	}
	@Override
	public void getCurDegree(float curDegree) {
		getTime(curDegree);
	}

	/**
	 * Maps a dial degree to a time of day. Degrees at or below zero count |degree|, and positive
	 * ones count 360-degree. So -90 gives 21600 s and "060000", 90 gives 64800 s and "180000", and
	 * 0 gives "000000".
	 */
	private String getTime(float degree) {
		float secondsPerDay = 86400.0f;
		float endT = Math.abs(degree <= 0 ? Math.abs(degree) : 360 - degree);
		float curT = Math.abs(secondsPerDay * (endT / 360.0f));
		float hour = curT / 3600.0f;
		// Minutes come from the remainder after whole hours, and seconds from curT modulo 60.
		float minute = (float) ((curT - Math.floor(hour) * 3600) / 60.0);
		float second = curT % 60.0f;
		// For values of 10 and up, (0 + n) + "" is just n as text.
		String strHour = (int) hour < 10 ? ("0" + (int) hour) : (0 + (int) hour) + "";
		String strMinute = (int) minute < 10 ? ("0" + (int) minute) : (0 + (int) minute) + "";
		String strSecond = (int) second < 10 ? ("0" + (int) second) : (0 + (int) second) + "";
		strtime = strHour + strMinute + strSecond;
		strtimeShow = strHour + ":" + strMinute + ":" + strSecond;
		strtime = strtime == null ? "000000" : strtime;
		// The display form is posted with SETDATA, and setData writes String payloads into the
		// time label.
		EMessage.obtain(parentHandler, SETDATA, strtimeShow);
		return strHour + strMinute + strSecond;
	}

	@Override
	protected void setData(Object obj) {
		super.setData(obj);
		if(obj instanceof String){
			tv_time_replay.setText((String)obj);
		}
	}

	private void getReplayVedioDataList(String checkedDate) {
		// The fetch runs only with login info holding at least one device, and uses the device at
		// DataForSqcto's current index.
		if (DataForSqcto.getInstance().getMloginInfo() != null && DataForSqcto.getInstance().getMloginInfo().devices.size() != 0) {
			// This fragment registers as the receiver before the request, so getVedioList or
			// getVedioListError gets the answer.
			ctoPlayer.playerFragment.getLayout().setOnGetReplayVedioDataListListener(ReplayFragment.this);
			ctoPlayer.playerFragment.getLayout().getVedioListJust(DataForSqcto.getInstance().getMloginInfo().devices.get(DataForSqcto.getInstance().getIndex()), checkedDate);
		}
	}

	ArrayList<TimeBucket> buckets;
	@Override
	public void getVedioList(Vector<VideoList.VideoInfo> videoInfos) {
		try {
			// Null or empty input takes the error path and yields an empty arc list. A
			// ParseException is only printed, and then no arcs are delivered.
			if (videoInfos != null && videoInfos.size() > 0) {
				completeTime2angle(videoInfos);
			} else {
				getVedioListError();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/** A day without recordings, or a failed fetch, leaves the dial without arcs. */
	@Override
	public void getVedioListError() {
		if(onGetAllTiemBucketCompleteListener != null){
			onGetAllTiemBucketCompleteListener.getAllTimeBucket(new ArrayList<Angle>());
		}
	}

	/** 将相邻间隔不超过 errorTimeSecond 秒的录像合并为时间段，并换算为表盘角度 */
	private void completeTime2angle(Vector<VideoList.VideoInfo> videoInfos) throws ParseException{
		// Merges clips in list order by comparing each begintime, parsed as a long, with the last
		// bucket's endtime. For example, end 1000 and begin 1050 differ by 50, which is at most
		// 60, so the bucket is extended; begin 1070 differs by 70 and starts a new bucket.
		buckets = new ArrayList<>();
		
		TimeBucket bucket = new TimeBucket();
		bucket.setBegintime(videoInfos.get(0).begintime);
		bucket.setBegindatetime(videoInfos.get(0).begindatetime);
		bucket.setEnddatetime(videoInfos.get(0).enddatetime);
		bucket.setEndtime(videoInfos.get(0).endtime);
		buckets.add(bucket);
		for (int j = 1; j < videoInfos.size(); j++) {
			VideoList.VideoInfo info = videoInfos.get(j);
			TimeBucket tbLast = buckets.get(buckets.size()-1);
			if(Long.parseLong(info.begintime) - Long.parseLong(tbLast.endtime) > errorTimeSecond){
				TimeBucket tb = new TimeBucket();
				tb.setBegintime(info.begintime);
				tb.setBegindatetime(info.begindatetime);
				tb.setEnddatetime(info.enddatetime);
				tb.setEndtime(info.endtime);
				buckets.add(tb);
			}else{
				tbLast.setEnddatetime(info.enddatetime);
				tbLast.setEndtime(info.endtime);
			}
		}
		Calendar ca = Calendar.getInstance();
		ArrayList<Angle> angles = new ArrayList<Angle>();
		// 360/86400 degrees per second, so one hour is 15 degrees and 06:00:00 (21600 s) is about
		// 90 degrees.
		float degreesPerSecond = 0.004166667f;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int j = 0; j < buckets.size(); j++) {
			// Only the time of day of begindatetime is used; the date part is dropped.
			Date startDate = sdf.parse(buckets.get(j).begindatetime);
			ca.setTime(startDate);
			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int minute = ca.get(Calendar.MINUTE);
			int second = ca.get(Calendar.SECOND);
			Angle a = new Angle();
			a.setStartAgle((hour*3600+minute*60+second) * degreesPerSecond);
			// The sweep is the bucket's getTottime value scaled at the same rate.
			a.setSweepAgle(buckets.get(j).getTottime() * degreesPerSecond);
			angles.add(a);
		}
		if(onGetAllTiemBucketCompleteListener != null){
			onGetAllTiemBucketCompleteListener.getAllTimeBucket(angles);
		}
	}
	/**
	 * One dial arc, in degrees measured from midnight.
	 */
	public static class Angle{
		private float startAgle;
		private float sweepAgle;
		public float getSweepAgle() {
			return sweepAgle;
		}
		public void setSweepAgle(float sweepAgle) {
			this.sweepAgle = sweepAgle;
		}
		public float getStartAgle() {
			return startAgle;
		}
		public void setStartAgle(float startAgle) {
			this.startAgle = startAgle;
		}
		
	}
	/**
	 * It stays null until setOnClick runs; results that arrive while it is null are dropped.
	 */
	private OnGetAllTiemBucketCompleteListener onGetAllTiemBucketCompleteListener;
	public void setOnGetAllTiemBucketCompleteListener(OnGetAllTiemBucketCompleteListener lis){
		this.onGetAllTiemBucketCompleteListener = lis;
	}
}
