/*
 * Builds a five-wheel date and time picker (year, month, day, hour, minute) on top of a
 * CusCalenderView, whose wheels and buttons are found by tag. The constructor copies the given
 * date list, and initTimeView must be called next, because it looks up the wheels, sets their
 * adapters and sets their starting values. The starting values come from five minutes before now,
 * or from the last date in the list. One scroll listener, shared by all wheels, rebuilds the day
 * wheel when year or month changes. When compare_date reports a positive offset, it pulls the
 * selection back toward the current time. getSelectDate and getSelectDateWithMS turn wheel indices
 * back into text.
 */
package com.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.zalrifen.vedio.utils.CommonFunc;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CusCalendar extends LinearLayout{
    public static final String TAG = "CusCalendar";

    /**
     * Wheel indices are offsets, not values: year is index plus LOWEST_YEAR, month and day are
     * index plus one, and hour and minute are the index itself.
     */
    WheelView mYear;
    WheelView mMonth;
    WheelView mDay;
    WheelView mHour;
    WheelView mMinute;

    Button mOkBtn;
    Button mCancelBtn;

    private View mView;
    private boolean mTimeChanged = false;
    private boolean mTimeScrolled = false;
    private View.OnClickListener mDateListener;
    /**
     * Holds copies of the caller's elements, so later changes to the caller's vector do not reach
     * it; its last entry is parsed as "yyyy-MM-dd".
     */
    private Vector<String> mDateList = new Vector<String>();
    /**
     * Year index 0 maps to this year, so for example 1850 sits at index 49.
     */
    private static final int LOWEST_YEAR = 1801;

    @SuppressLint("NewApi")
    public CusCalendar(Context context,Vector<String> dateList) {
        super(context);
        mView = new CusCalenderView(context);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDateList.clear();
        mDateList.addAll(dateList);
    }

    @SuppressLint({ "NewApi", "SimpleDateFormat" })
    public void initTimeView(View.OnClickListener listener,final Context con){
        mDateListener = listener;

        View view = mView;
        // Tags 0 to 4 of CusCalenderViewTime.tag are year to minute; findViewWithTag returns null
        // when no child carries the tag.
        mYear = (WheelView) view.findViewWithTag(CusCalenderViewTime.tag[0]);
        mMonth = (WheelView) view.findViewWithTag(CusCalenderViewTime.tag[1]);
        mDay = (WheelView) view.findViewWithTag(CusCalenderViewTime.tag[2]);
        mHour = (WheelView) view.findViewWithTag(CusCalenderViewTime.tag[3]);
        mMinute = (WheelView) view.findViewWithTag(CusCalenderViewTime.tag[4]);

        final Calendar time = Calendar.getInstance();
        // The wheels start at five minutes before the current time unless the date list overrides
        // the date part.
        time.add(Calendar.MINUTE, -5);
        // Only year, month and day are replaced; hour and minute keep the values from the
        // five-minute offset. An unparsable last entry leaves d null, and the earlier date stays.
        if(mDateList.size() > 0){
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            Date d = null;
            try {
                d = sd.parse(mDateList.lastElement());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                // Date.getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH, so
                // the two line up without further offset.
                time.set(d.getYear() + 1900,d.getMonth(),d.getDate());
            }
        }
        // These setters are static, so the list and context apply to every WheelView instance.
        WheelView.setDateList(mDateList);
        WheelView.setContext(con);
        // The year wheel ends at the starting year, so no later year can be chosen; its item index
        // is year minus LOWEST_YEAR.
        mYear.setAdapter(new NumericWheelAdapter(LOWEST_YEAR, time.get(Calendar.YEAR), "%d"));
        mYear.setLabel("年");
        // Each wheel gets an id from 0 to 4, and the scroll listener switches on that id.
        mYear.setCurrentTAG(0);
        mYear.setCurrentItem(time.get(Calendar.YEAR)-LOWEST_YEAR);


        mMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mMonth.setLabel("月");
        // Month, day, hour and minute wrap from last to first; the year wheel does not.
        mMonth.setCyclic(true);
        mMonth.setCurrentTAG(1);
        // Calendar.MONTH is zero-based, which is exactly the index into the 1..12 adapter.
        mMonth.setCurrentItem(time.get(Calendar.MONTH));

        // The day is passed as a zero-based index, and refreshDay sizes the day wheel for this
        // year and month before selecting it.
        refreshDay(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)-1);
        mHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mHour.setLabel("时");
        mHour.setCyclic(true);
        mHour.setCurrentTAG(3);
        mHour.setCurrentItem(time.get(Calendar.HOUR_OF_DAY));

        mMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mMinute.setLabel("分");
        mMinute.setCyclic(true);
        mMinute.setCurrentTAG(4);
        mMinute.setCurrentItem(time.get(Calendar.MINUTE));


        // Both buttons share one listener, so it has to tell them apart by the clicked view, for
        // example by its "ok" or "cancel" tag.
        mOkBtn = (Button) view.findViewWithTag(CusCalenderViewVButton.tags[0]);
        mOkBtn.setOnClickListener(mDateListener);
        mOkBtn.setBackgroundColor(Color.RED);
        mCancelBtn = (Button) view.findViewWithTag(CusCalenderViewVButton.tags[1]);
        mCancelBtn.setOnClickListener(mDateListener);
        mCancelBtn.setBackgroundColor(Color.RED);

        // Only onScrollingFinished acts on the selection; getCurrentTAG tells which wheel stopped.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                mTimeScrolled = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mTimeScrolled = false;
                mTimeChanged = true;
                mTimeChanged = false;
                // The comparison uses a fresh "now", not the starting time, so the limit moves
                // forward while the picker stays open.
                Calendar time = Calendar.getInstance();
                String currentTime = getCurrentDate(time);
                String selectTime = getSelectDateWithMS();
                // Compares "yyyy-MM-dd HH:mm" with "yyyy-MM-dd HH:mm:ss"; a positive result
                // triggers refreshTime below.
                int offsetTime = CommonFunc.compare_date(selectTime, currentTime);
                switch (wheel.getCurrentTAG()) {
                    // A year change can change February's length, so the day wheel is rebuilt
                    // while its current index is kept.
                    case 0:
                        mMonth.invalidate();
                        refreshDay(mYear.getCurrentItem()+ LOWEST_YEAR, mMonth.getCurrentItem(),mDay.getCurrentItem());
                        break;
                    case 1:
                        refreshDay(mYear.getCurrentItem()+ LOWEST_YEAR, mMonth.getCurrentItem(),mDay.getCurrentItem());
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    default:
                        break;
                }
                // The clamp runs after the day wheel rebuild, so it works on the new day adapter.
                if(offsetTime > 0){
                    refreshTime(time);
                }
            }
        };

        mYear.addScrollingListener(scrollListener);
        mMonth.addScrollingListener(scrollListener);
        mDay.addScrollingListener(scrollListener);
        mHour.addScrollingListener(scrollListener);
        mMinute.addScrollingListener(scrollListener);
    }

    /**
     * Always moves the month to now's month, then lowers the largest of day, hour and minute that
     * is ahead of now. Smaller units are lowered only if they are also ahead. Example with now at
     * 10:30 on the same day: 12:45 becomes 10:30, and 12:15 becomes 10:15. The year wheel is not
     * touched.
     */
    private void refreshTime(Calendar time){
        mMonth.setCurrentItem(time.get(Calendar.MONTH));
        if(mDay.getCurrentItem() > time.get(Calendar.DAY_OF_MONTH)-1)
        {
            mDay.setCurrentItem(time.get(Calendar.DAY_OF_MONTH)-1);
            if(mHour.getCurrentItem() > time.get(Calendar.HOUR_OF_DAY))
            {
                mHour.setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
                if(mMinute.getCurrentItem() > time.get(Calendar.MINUTE)){
                    mMinute.setCurrentItem(time.get(Calendar.MINUTE));
                }
            }
        }else if(mHour.getCurrentItem() > time.get(Calendar.HOUR_OF_DAY))
        {
            mHour.setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
            if(mMinute.getCurrentItem() > time.get(Calendar.MINUTE)){
                mMinute.setCurrentItem(time.get(Calendar.MINUTE));
            }
        }else if(mMinute.getCurrentItem() > time.get(Calendar.MINUTE)){
            mMinute.setCurrentItem(time.get(Calendar.MINUTE));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentDate(Calendar time){
        Date date = new Date(time.getTimeInMillis());
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * For example year index 49, month index 2 and day index 6 give "1850-03-07".
     */
    public String getSelectDate(){
        // 年+月+日
        String date = String.valueOf(mYear.getCurrentItem() + LOWEST_YEAR) + "-";
        date += String.format("%02d", mMonth.getCurrentItem() + 1) + "-" ;
        date += String.format("%02d", mDay.getCurrentItem() + 1);
        Log.e(TAG, "select date : " + date);
        return date;
    }

    /**
     * Same as getSelectDate plus " HH:mm" with no seconds; hour 9 and minute 5 give " 09:05".
     */
    public String getSelectDateWithMS(){
        // 年+月+日
        String date = String.valueOf(mYear.getCurrentItem() + LOWEST_YEAR) + "-";
        date += String.format("%02d", mMonth.getCurrentItem() + 1) + "-" ;
        date += String.format("%02d", mDay.getCurrentItem() + 1);
        date += " ";
        date += String.format("%02d", mHour.getCurrentItem()) + ":";
        date += String.format("%02d", mMinute.getCurrentItem());
        return date;
    }

    /**
     * A new adapter is built on every call, and label, tag 2 and cyclic mode are set again with
     * it.
     */
    private void refreshDay(int curYear, int curMonth, int curDay) {
        int maxDaysCount = getMonthDays(curYear, curMonth);

        mDay.setAdapter(new NumericWheelAdapter(1, maxDaysCount, "%02d"));
        mDay.setLabel("日");
        mDay.setCurrentTAG(2);
        mDay.setCyclic(true);
        mDay.setCurrentItem(curDay);
    }

    /**
     * clear() resets day of month to 1, so setting the month cannot roll over into the next month.
     * getActualMaximum then gives, for example, 28 for year 1900 with month index 1.
     */
    private int getMonthDays(int curYear, int curMonth) {
        Calendar time=Calendar.getInstance();
        time.clear();
        time.set(Calendar.YEAR, curYear);
        time.set(Calendar.MONTH, curMonth);
        int maxDaysCount = time.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.e(TAG, "year "+curYear + " month "+(curMonth+1) + " have day = "+maxDaysCount);
        return maxDaysCount;
    }
}
