/*
 * A ListView in which dragging down at the top stretches a header to trigger a refresh, and
 * dragging up at the bottom stretches the footer to load more. A load also starts when a scroll
 * stops at the end, or when the footer is tapped. Move events resize the header's height or the
 * footer content's bottom margin. On release, a Scroller animates these back, and computeScroll
 * applies each step. Refresh and load callbacks go to IXListViewListener, and the caller ends them
 * with stopRefresh, stopLoadMore or onLoad. The view registers itself as its own scroll listener
 * and forwards every event to the caller's listener.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或滚到底部）加载更多的ListView。头部和尾部固定存在，所以数据第一项在位置1，最后一项在getCount()-2。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared state codes for header and footer: idle, released-would-trigger, and in progress.
	 */
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;
	/**
	 * Tells computeScroll which view the running Scroller animation resizes.
	 */
	private static final int SCROLLBACK_HEADER = 0, SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, past which a release starts loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by this, so a 90-pixel drag changes the header or footer by 50
	 * pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous touch position; onTouchEvent then seeds it from the current event, so
	 * the first delta is 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderView, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Height of the header content once it is laid out; pulling the header beyond this makes a
	 * release start a refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Guards setAdapter so the footer is added only once.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Total count as reported by onScroll, header and footer included; the last index is
	 * mTotalItemCount - 1.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// Registers with the superclass directly, because the overridden setOnScrollListener only
		// stores a listener to forward to.
		super.setOnScrollListener(this);

		mHeaderView = inflate(context, R.layout.xlistview_header, null);
		// The header starts at height 0, so it stays hidden until pulled; after this only its
		// height changes.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);

		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer starts collapsed, and setPullLoadEnable(true) shows it.
		setFooterVisible(false);

		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The content height is unknown until layout, so the listener runs on each
						// layout pass until it reads a non-zero height and then unregisters
						// itself.
						mHeaderViewHeight = mHeaderContent.getHeight();
						if (mHeaderViewHeight > 0) {
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，且必须在setAdapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content laid out, so its measured height still sets
		// the refresh threshold.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			setFooterVisible(false);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any unfinished load so that a new load can start after loading is re-enabled.
			mPullLoading = false;
			setFooterVisible(true);
			setFooterState(STATE_NORMAL);
			// A tap on the footer goes through the same guard in startLoadMore as a pull does.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of registering it, so this view stays the
		// registered scroll listener and forwards each event.
		mScrollListener = l;
	}

	/** 结束刷新和加载更多，并记下刷新时间 */
	public void onLoad() {
		stopRefresh();
		stopLoadMore();
		// The time text is updated on every call, whether or not a refresh was running.
		mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	public void stopRefresh() {
		// The header shrinks only when a refresh was running; its state is reset to normal either
		// way.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Because mPullRefreshing has just been cleared, resetHeaderHeight animates the header
			// to 0 instead of to the content height.
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Repeat requests during a load, and any request while loading is disabled, are dropped,
		// so onLoadMore fires once per load until stopLoadMore is called.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterVisible(boolean visible) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Zero height together with GONE makes the footer take no space; the cast requires the
		// footer content's parent to be a LinearLayout.
		lp.height = visible ? LayoutParams.WRAP_CONTENT : 0;
		mFooterContent.setLayoutParams(lp);
		mFooterContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(int state) {
		// Skipping a repeated state keeps the arrow animation from restarting on every move event.
		if (state == mHeaderState) {
			return;
		}
		// Also removes the rotation that setFillAfter left from the ready state.
		mHeaderArrow.clearAnimation();
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// Turns the arrow half a turn about its centre over 180 ms and keeps it turned
				// afterwards.
				RotateAnimation up = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				up.setDuration(180);
				up.setFillAfter(true);
				mHeaderArrow.startAnimation(up);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Unlike the header, the footer does not cache its state, so every call sets the views
		// again; loading shows progress and hides the hint.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, so pushing past fully hidden keeps the header
		// collapsed.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// The margin is clamped the same way, so the footer can never get a negative bottom
		// margin.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Adds the drag to the current height and then picks the state from the new height. With a
		// 100-pixel content height, 80 + 30 gives 110, which is READY. The state does not change
		// while a refresh is running.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned at the header row while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing is animated when the header is already hidden, or when a refresh is running and
		// the header is pulled no further than the content height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		// During a refresh the header settles at the content height so the progress stays visible;
		// otherwise it collapses. Example: height 150, content height 100, refreshing gives a
		// scroll from 150 by -50.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller only computes values; invalidate leads to computeScroll, which applies
		// them.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Upward drags arrive as a positive delta. For example, a margin of 40 plus a drag of 20
		// gives 60, which is above 50, so the footer becomes READY.
		int height = getFooterMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterMargin();
		// The footer animates back to 0 only when it is open.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the drag when the header row is the first visible row and the
			// header is either already open or being pulled down, so an upward move shrinks an
			// open header before the list scrolls.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// The footer takes the drag when the last row is visible; the sign is flipped so
				// that an upward move grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture and clear mLastY.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header beyond the content height starts one refresh, and
				// resetHeaderHeight then settles the header at the content height.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// A release with the margin above 50 starts a load; the margin animates back
				// either way.
				if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The superclass still handles every event, so the list scrolls normally alongside the
		// header and footer changes.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true while an animation runs; each step applies the current value to the view
		// named by mScrollBack and requests another frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户把列表滚到底部时加载更多（一屏放得下的列表靠上拉或点尾部）
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			// The guard in startLoadMore drops this call if a load is already running or loading
			// is disabled.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the touch and scroll checks that compare getLastVisiblePosition with the last
		// index.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
