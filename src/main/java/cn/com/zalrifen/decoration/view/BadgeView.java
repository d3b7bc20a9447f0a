/*
 * A small rounded red label meant to sit in the top-right corner of another view. The constructor
 * fixes its look and gives it FrameLayout params with top-right gravity. setTargetView moves it
 * onto a target; when the target's parent is some other ViewGroup, it first wraps the target in a
 * new FrameLayout.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：盖在目标控件右上角的小红点（可带数字）
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int p = dip2Px(3);
		// Padding is horizontal only, so digits widen the pill while the height stays at the text
		// height or the 10dp minimum.
		setPadding(p, 0, p, 0);
		setMinWidth(dip2Px(10));
		setMinHeight(dip2Px(10));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#D3321B"));
		// A 5dp radius is half the 10dp minimum size, so a badge with no text draws as a circle.
		bg.setCornerRadius(dip2Px(5));
		setBackgroundDrawable(bg);
	}

	/**
	 * 把角标放到目标控件上：目标的父控件是FrameLayout时直接加入，否则用一个FrameLayout替换目标并包住目标和角标
	 */
	public void setTargetView(View target) {
		// The badge is detached first so it can move between targets; a view can have only one
		// parent.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// A null target leaves the badge removed from wherever it was.
		if (target == null) {
			return;
		}
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		} else if (target.getParent() instanceof ViewGroup) {
			ViewGroup parentContainer = (ViewGroup) target.getParent();
			int groupIndex = parentContainer.indexOfChild(target);
			parentContainer.removeView(target);
			FrameLayout badgeContainer = new FrameLayout(getContext());
			// The target's old params go to the wrapper, which is added at the target's index. The
			// wrapper therefore takes the target's place and size, while the target fills the
			// wrapper.
			ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
			target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
			badgeContainer.addView(target);
			badgeContainer.addView(this);
		}
	}

	private int dip2Px(float dip) {
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
