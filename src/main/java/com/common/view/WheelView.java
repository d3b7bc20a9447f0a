/*
 * Draws a vertically dragged selector with five rows: the selected item in the middle and two
 * neighbours above and below, taken from a NumericWheelAdapter. Touch moves update currentItem and
 * a sub-row pixel offset, onDraw paints from those two values, and registered
 * OnWheelScrollListeners hear when the touch starts and ends. The date list and the Context used
 * for density are static, so every wheel shares them. A wheel tagged as a day wheel (currentTAG 2)
 * looks up its year and month sibling wheels in the parent. It colours red each day whose full
 * date appears in the shared list.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 上下拖动选择的数字滚轮: 显示当前项与上下各两项, 可循环; 日滚轮把 dateList 中有录像的日期标红
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Static and replaced whole by setDateList, so one list serves every wheel; a null list is
	 * tolerated by hasRecord.
	 */
	private static Vector<String> dateList = new Vector<String>();
	/**
	 * When set, dp() reads display density from this Context instead of the view's own.
	 */
	private static Context context;

	private NumericWheelAdapter adapter;
	private String label = "";
	private int currentItem;
	private boolean cyclic;
	/**
	 * Only the value 2 matters in this class: it makes hasRecord check days against dateList.
	 */
	private int currentTAG;
	/**
	 * Pixel drift of the drawn rows from the drag in progress, kept within half a row either way
	 * by onTouchEvent and reset to 0 on release.
	 */
	private float offset;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context c) {
		super(c);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(18));
	}

	/** 有录像的日期 (yyyy-MM-dd) */
	public static void setDateList(Vector<String> list) {
		dateList = list;
	}

	public static void setContext(Context c) {
		context = c;
	}

	/**
	 * Converts dp to pixels rounding to nearest, e.g. 18 dp at density 2 gives 36.5 and truncates
	 * to 36 px.
	 */
	private int dp(float v) {
		Context c = context != null ? context : getContext();
		return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	private int itemHeight() {
		return dp(36);
	}

	/**
	 * Re-running setCurrentItem brings the kept index back into the new adapter's range.
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setCurrentTAG(int tag) {
		currentTAG = tag;
	}

	public int getCurrentTAG() {
		return currentTAG;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * With no items the index is stored unchanged. Cyclic wheels wrap, e.g. count 12 and index -1
	 * give (-1 % 12 + 12) % 12 = 11, and 14 gives 2. Non-cyclic wheels clamp to 0..count-1.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits four digits plus the label with 16 dp spare; the height is five rows of 36
		// dp.
		int w = (int) paint.measureText("0000" + label) + dp(16);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	/** 日滚轮的某一天是否有录像 */
	private boolean hasRecord(String day) {
		// Only a day wheel whose parent is a View can look up its year and month siblings.
		if (currentTAG != 2 || dateList == null || dateList.isEmpty() || !(getParent() instanceof View)) {
			return false;
		}
		View parent = (View) getParent();
		WheelView y = (WheelView) parent.findViewWithTag(CusCalenderViewTime.tag[0]);
		WheelView m = (WheelView) parent.findViewWithTag(CusCalenderViewTime.tag[1]);
		if (y == null || m == null || y.adapter == null || m.adapter == null) {
			return false;
		}
		// The key is the year text, month text and day text joined by dashes, so the adapters'
		// formats must yield exactly the text stored in dateList.
		return dateList.contains(y.adapter.getItem(y.currentItem) + "-" + m.adapter.getItem(m.currentItem) + "-" + day);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = itemHeight();
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		// The translucent band marks the row of the selected item at the vertical centre.
		paint.setColor(0x220000FF);
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
		// With five visible rows this runs i from -3 to 3. The extra row at each side keeps rows
		// drawn while the offset slides them into view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// A non-cyclic wheel leaves blank the rows past either end.
				continue;
			}
			String text = adapter.getItem(index);
			paint.setColor(hasRecord(text) ? Color.RED : i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the glyphs on the row's middle line
			// instead of the baseline.
			float y = centerY + i * h + offset - (paint.descent() + paint.ascent()) / 2;
			// The label follows only the selected item.
			canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops the parent from taking over the gesture, so vertical moves stay with the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down gives a positive offset, which selects earlier items.
			offset += event.getY() - lastY;
			lastY = event.getY();
			int count = adapter.getItemsCount();
			// Each half row past centre shifts one item and pulls the offset back by a whole row.
			// For example, with h = 72 px a 50 px drag down gives offset 50 > 36, so the offset
			// becomes -22 and currentItem goes back one. Non-cyclic wheels stop at item 0 or
			// count-1.
			while (offset > h / 2f && (cyclic || currentItem > 0)) {
				offset -= h;
				currentItem = (currentItem - 1 + count) % count;
			}
			while (offset < -h / 2f && (cyclic || currentItem < count - 1)) {
				offset += h;
				currentItem = (currentItem + 1) % count;
			}
			// At a non-cyclic end the loops cannot run, so this clamp stops the rows from drifting
			// past half a row.
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the rows snap onto currentItem, with no fling or settle animation.
			offset = 0;
			invalidate();
			// Iterating over a copy lets a listener add listeners from within the callback.
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
