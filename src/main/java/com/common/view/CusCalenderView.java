/*
 * Stacks the five-wheel date and time picker above the button row in one vertical column, each
 * child full width and as tall as its content.
 */
package com.common.view;

import android.content.Context;
import android.widget.LinearLayout;

/** 日期时间选择的容器: 滚轮在上, 确定与取消在下 */
public class CusCalenderView extends LinearLayout {

	public CusCalenderView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		addView(new CusCalenderViewTime(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(new CusCalenderViewVButton(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
