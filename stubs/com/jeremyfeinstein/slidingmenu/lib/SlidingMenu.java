// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, with the zoom fork's setAboveCanvasTransformer and
// setBackgroundImage): a menu layer behind the content layer; toggle() and a horizontal swipe open and close it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final Layer behind, above;
	private CanvasTransformer behindTransformer, aboveTransformer;
	private int offset, touchMode = TOUCHMODE_FULLSCREEN, mode = LEFT;
	private float scrollScale = 0.33f, fadeDegree = 0.33f, open, downX, downOpen;
	private boolean enabled = true, fade = true, dragging;
	private final int slop;
	private ValueAnimator anim;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(behind = new Layer(context, true));
		addView(above = new Layer(context, false));
		android.content.res.TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
	}

	/** One layer; draws its children through the layer's canvas transformer. */
	private class Layer extends FrameLayout {
		final boolean back;

		Layer(Context c, boolean back) {
			super(c);
			this.back = back;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			CanvasTransformer t = back ? behindTransformer : aboveTransformer;
			canvas.save();
			if (t != null)
				t.transformCanvas(canvas, open);
			super.dispatchDraw(canvas);
			canvas.restore();
			if (back && fade)
				canvas.drawColor((int) (255 * fadeDegree * (1 - open)) << 24);
		}
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v);
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v);
	}

	public void setMode(int mode) { this.mode = mode; }
	public void setSlidingEnabled(boolean b) { enabled = b; }
	public void setTouchModeAbove(int i) { touchMode = i; }
	public void setBehindOffsetRes(int resId) { offset = getResources().getDimensionPixelSize(resId); requestLayout(); }
	public void setFadeEnabled(boolean b) { fade = b; }
	public void setFadeDegree(float f) { fadeDegree = f; }
	public void setBehindScrollScale(float f) { scrollScale = f; }
	public void setBackgroundImage(int resId) { setBackgroundResource(resId); }
	public void setBehindCanvasTransformer(CanvasTransformer t) { behindTransformer = t; }
	public void setAboveCanvasTransformer(CanvasTransformer t) { aboveTransformer = t; }

	public void toggle() {
		animateTo(open >= 0.5f ? 0 : 1);
	}

	private int menuWidth() {
		return Math.max(1, getWidth() - offset);
	}

	private void setOpen(float p) {
		open = p;
		int sign = mode == LEFT ? 1 : -1;
		above.setTranslationX(sign * p * menuWidth());
		behind.setTranslationX(-sign * (1 - p) * menuWidth() * scrollScale);
		behind.invalidate();
		above.invalidate();
		invalidate();
	}

	private void animateTo(float target) {
		if (anim != null)
			anim.cancel();
		// Each slide here lasts a fixed 250 ms, whereas SlidingMenu works the duration out from
		// the distance left and the fling speed.
		anim = ValueAnimator.ofFloat(open, target).setDuration(250);
		anim.addUpdateListener(a -> setOpen((Float) a.getAnimatedValue()));
		anim.start();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		behind.getLayoutParams().width = MeasureSpec.getSize(widthSpec) - offset;
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setOpen(open);
	}

	private boolean canDrag(float x) {
		return Math.abs(x - downX) > slop && (open > 0 || touchMode == TOUCHMODE_FULLSCREEN);
	}

	private boolean onContent(float x) {
		return open > 0 && x > menuWidth() * open;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!enabled)
			return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downOpen = open;
			dragging = false;
			return onContent(downX);
		}
		return e.getActionMasked() == MotionEvent.ACTION_MOVE && (dragging = canDrag(e.getX()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!enabled)
			return false;
		float x = e.getX();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downOpen = open;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				dragging = canDrag(x);
			if (dragging) {
				if (anim != null)
					anim.cancel();
				setOpen(Math.max(0, Math.min(1, downOpen + (x - downX) / menuWidth())));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// This stub settles on release by position alone, opening only past half open;
			// SlidingMenu also counts a fast fling as opening or closing.
			if (dragging)
				animateTo(open > 0.5f ? 1 : 0);
			else if (onContent(x))
				animateTo(0);
			dragging = false;
		}
		return true;
	}
}
