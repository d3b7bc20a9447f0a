/*
 * Converts between the app's two timestamp formats, "yyyy-MM-dd HH:mm:ss" and compact
 * "yyyyMMddHHmmss", and shifts times by seconds or days. Each method builds its own
 * SimpleDateFormat and Calendar per call, so no state is shared between calls. Shifts go through
 * Calendar.set on SECOND or DATE, and the lenient default Calendar carries any overflow into
 * minutes, hours, days and months. process turns the current instant's position between two
 * timestamps into a percentage. getSelectTime shows a date and time picker dialog and writes the
 * chosen value back into an EditText.
 */
package cn.com.zalrifen.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.com.zalrifen.decoration.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Description:时间工具 <p> 
 */
@SuppressLint("SimpleDateFormat")
public class UtilsTime {
	
    /**
     * 日期格式化
     * @return yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateFormat() {
        Date date = new Date();
        // HH gives 24-hour time in the device's default time zone, e.g. "2015-03-08 14:05:09".
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sd.format(date);
    }
    
	/**
	 * 获取时间进度
	 * @param para_beginTime  开始时间
	 * @param para_endTime   结束时间
	 * @return
	 */
	public static float process(String para_beginTime,String para_endTime)
	{
	    //计算录播文件播放进度
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	    // Now is read once, so all three comparisons below use the same instant.
	    Date nowDate = new Date(System.currentTimeMillis());//当前时间
	    Date beginDate,endDate;
	    // f stays 0 if either string fails to parse, so bad input falls through to a result of 0.
	    float f=0;
		try {
		    // Both arguments must match yyyy-MM-dd HH:mm:ss exactly, or a ParseException is thrown
		    // and caught below.
		    beginDate = dateFormat.parse(para_beginTime);
		    endDate = dateFormat.parse(para_endTime);
		    ELog.i("ManageListFragmentAdapter","endDate.getTime() - nowDate.getTime()=" + (endDate.getTime() - nowDate.getTime()) +",(nowDate.getTime() - beginDate.getTime())="+(nowDate.getTime() - beginDate.getTime())+",(endDate.getTime() - beginDate.getTime())="+(endDate.getTime() - beginDate.getTime()));
		    //如果文件已经播放完毕
		    if (endDate.getTime() - nowDate.getTime()<=0) {
		    	return 100; 
		    }
		    //如果录播文件尚未开始
		    else if (nowDate.getTime() - beginDate.getTime()<=0) {
		    	return 0;
			}
		    else if (endDate.getTime() - beginDate.getTime()<=0) {
			    return 0;
			}
		    else {
			    // The double cast avoids integer division, which would give 0. Example: begin
			    // 10:00:00, end 10:10:00, now 10:02:30 gives 150000 / 600000 = 0.25, returned as
			    // 25.
			    f=(float)((double)(nowDate.getTime() - beginDate.getTime())/(endDate.getTime()-beginDate.getTime()));
			   
		    }
		    
		} 
		catch (ParseException e) {
			// Execution continues after the trace and returns 100 * 0 = 0.
			e.printStackTrace();
		}
		ELog.i("ManageListFragmentAdapter","f="+100*f);
		// Scales the fraction to a 0 to 100 percentage.
		return 100*f;
	}

	/**
	 * 获取after时间
	 * @param nowTime  开始时间
	 * @param after   多少秒后
	 * @return 后时间
	 */
	public static String  getDateAfter( String nowTime,int after) throws ParseException{
		// The compact pattern has no separators, e.g. "20150308235950".
		SimpleDateFormat localTime = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = localTime.parse(nowTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Seconds above 59 roll over. For example, "20150308235950" plus 15 sets second 65, which
		// gives "20150309000005".
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)+after);
		return localTime.format(calendar.getTime());
	} 

	/**
	 * 获取before时间
	 * @param nowTime  开始时间
	 * @param before  多少秒前
	 * @return 前时间
	 */
	public static String  getDateBefore( String nowTime,int before) throws ParseException{

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = simpleDateFormat.parse(nowTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// A negative before moves forward instead; seconds below 0 borrow from the minute.
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)-before);
		// The output uses the same compact pattern as the input, so it can be passed straight back
		// in.
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * 获取before时间
	 * @param nowTime  开始时间
	 * @param before  多少秒前
	 * @return 前一段时间
	 */
	public static String getDateBeforeByStr(Date nowTime,int before) throws ParseException{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowTime);
		//前多少
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)-before);
		// Works on a Date and returns the dashed format. For example, 2015-03-08 00:00:10 minus 30
		// gives "2015-03-07 23:59:40".
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * 获取after时间
	 * @param nowTime  开始时间
	 * @param after   多少秒后
	 * @return 后一段时间
	 */
	public static String  getDateAfterByStr( Date nowTime,int after) throws ParseException{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowTime);
		// This is the forward counterpart of getDateBeforeByStr, and a negative after moves back.
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)+after);
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * 获取after时间
	 * @param nowtime  开始时间
	 * @param after   多少秒后
	 * @return 后一段时间
	 */
	public static String  getDateAfterByStr( String nowtime, int after) throws ParseException{

		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();

		// Unlike the Date overload, this one parses, so a string not in yyyy-MM-dd HH:mm:ss throws
		// ParseException to the caller.
		Date mydate = sd.parse(nowtime);
		calendar.setTime(mydate);
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)+after);
		return sd.format(calendar.getTime());
	}

	/**
	 * 获取 before时间
	 * @param nowTime  开始时间
	 * @param before  多少秒前
	 * @return 前一段时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateBeforeInDay(Date nowTime,int before) throws ParseException{

		// Only the time of day is kept, so a shift across midnight loses the date. For example,
		// 00:00:10 minus 30 gives "23:59:40".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowTime);

		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)-before);
		return simpleDateFormat.format(calendar.getTime());
	}


	/**
	 * 
	 * 获取时间
	 * @param  time 当前时间
	 * @param  second 时间差
	 * @param  isAfte  true为后，false为前
	 */
	public static String getDateString(String time,int second,boolean isAfte) throws ParseException {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = dd.parse(time);
		if (isAfte) {
			// The shift returns a dashed string that is parsed again; milliseconds are dropped
			// because the pattern has none.
			String newTime = getDateAfterByStr(date, second);
			 date = dd.parse(newTime);
		}else {
			String newTime = getDateBeforeByStr(date, second);
			date = dd.parse(newTime);
		}
		
		// Input is dashed and output is compact. For example, "2015-03-08 23:59:50", 15, true
		// gives "20150309000005".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(date);
	}

	/**
	 * 
	 * 获取时间开始时间
	 * @param  time 当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateStringB(String time) throws ParseException {
		// Compact to dashed conversion, e.g. "20150308235950" becomes "2015-03-08 23:59:50".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = simpleDateFormat.parse(time);
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat2.format(date);
	}

	/**
	 * 获取日期后
	 * @param d 日期
	 * @param day 天数
	 * @return 后的一天
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Day overflow carries into the month and year, so March 31 plus 1 gives April 1, and the
		// time of day is kept.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/**
	 * 获取日期前
	 * @param d 日期
	 * @param day 天数
	 * @return 前的一天
	 */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// A negative day moves the date forward instead.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	/**
	 * 日期偏移若干天
	 * @return yyyyMMdd，如 (2015-03-08, -1) 得到 "20150307"
	 */
	public static String getDateByString(Date d, int day) {
		// Because it delegates to getDateAfter, a negative day moves back, and the pattern drops
		// the time of day.
		return new SimpleDateFormat("yyyyMMdd").format(getDateAfter(d, day));
	}

	/**
	 * yyyyMMddHHmmss 时间之后若干秒，格式不对时返回 null
	 */
	public static String howLongAfterBySecond(String nowTime, int second) {
		try {
			// Calls the String overload, which shifts by seconds.
			return getDateAfter(nowTime, second);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers must handle null, which is returned for any unparsable input.
			return null;
		}
	}

	/**
	 * 弹出日期（和时间）选择框，确定后把 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss 写入 editText；框内初值取自 editText，为空或无法解析时为现在
	 * @param withTime 是否同时选择时分
	 */
	public static void getSelectTime(Context context, final EditText editText, final boolean withTime) {
		// The inflated layout holds both pickers; the TimePicker is hidden below when withTime is
		// false.
		View view = View.inflate(context, R.layout.item_adapter_time, null);
		final DatePicker dp = (DatePicker) view.findViewById(R.id.dp_item_adapter_time);
		final TimePicker tp = (TimePicker) view.findViewById(R.id.tp_item_adapter_time);
		Calendar c = Calendar.getInstance();
		String old = editText.getText().toString().trim();
		try {
			// The parse pattern matches the one written on confirm, so reopening the dialog shows
			// the last chosen value.
			c.setTime(new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(old));
		} catch (ParseException e) {
			c.setTime(new Date());
		}
		// Calendar.MONTH is zero-based, as DatePicker expects. No change listener is attached;
		// values are read only on confirm.
		dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		tp.setIs24HourView(true);
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));
		tp.setVisibility(withTime ? View.VISIBLE : View.GONE);
		new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar s = Calendar.getInstance();
						// clear() drops milliseconds and leftover fields, so only the picked
						// values go into the Calendar.
						s.clear();
						// Seconds are always 0. When withTime is false, the hidden picker's hour
						// and minute are still set, but the date-only pattern leaves them out.
						s.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
								tp.getCurrentHour(), tp.getCurrentMinute(), 0);
						editText.setText(new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss"
								: "yyyy-MM-dd").format(s.getTime()));
					}
				}).create().show();
	}

}
