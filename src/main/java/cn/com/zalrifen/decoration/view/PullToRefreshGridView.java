/*
 * Wraps a GridView in the pull-to-refresh base: the grid receives the layout's attributes, and the
 * two readiness checks tell the base when the grid sits at its top or bottom edge so that a pull
 * may start.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.com.zalrifen.decoration.R;

/**
 * 可下拉刷新的GridView，布局里写的GridView属性（列数、间距等）交给内部的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs here is what carries the XML grid attributes to the inner grid; the fixed
		// id lets the grid be found by id.
		GridView gv = new GridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gv = getRefreshableView();
		// An empty grid, or one with no laid-out children yet, counts as being at the top, so a
		// pull is allowed.
		if (gv.getCount() == 0 || gv.getChildCount() == 0) {
			return true;
		}
		// The grid is at the top only when item 0 is the first visible item and its top edge has
		// not scrolled above the top padding.
		return gv.getFirstVisiblePosition() == 0 && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gv = getRefreshableView();
		if (gv.getCount() == 0 || gv.getChildCount() == 0) {
			return true;
		}
		View last = gv.getChildAt(gv.getChildCount() - 1);
		// Mirror of the top check: the last item must be visible and its bottom must not extend
		// below the bottom padding.
		return gv.getLastVisiblePosition() == gv.getCount() - 1
				&& last.getBottom() <= gv.getHeight() - gv.getPaddingBottom();
	}
}
