/*
 * A ViewPager that catches IllegalArgumentException from its touch handling and reports the event
 * as not handled. All other behavior is left as it is.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点缩放图片时ViewPager会因手指序号越界抛IllegalArgumentException，这里吞掉该异常
 */
public class MutipleTouchViewPager extends ViewPager {

	public MutipleTouchViewPager(Context context) {
		super(context);
	}

	public MutipleTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means a failing event neither starts paging nor is treated as
			// consumed.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
