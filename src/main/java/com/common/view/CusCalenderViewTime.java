/*
 * Lays out five WheelView instances in one row, tagged year, month, day, hour and minute so
 * callers can find each by tag.
 */
package com.common.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.com.zalrifen.decoration.R;

/** 年, 月, 日, 时, 分五个滚轮, 以 tag 区分 */
public class CusCalenderViewTime extends LinearLayout {
	public static String[] tag = { "year", "month", "day", "hour", "minute" };

	public CusCalenderViewTime(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.wheel_bg);
		for (int i = 0; i < tag.length; i++) {
			WheelView wheel = new WheelView(context);
			wheel.setTag(tag[i]);
			// Zero width plus weights splits the row: the year wheel gets 1.4 of 5.4 parts, about
			// 26%, and each other wheel 1 part, about 18.5%.
			addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1f));
		}
	}
}
