/*
 * A vertical container stacking a header, a subclass-made content view and a footer, with negative
 * padding hiding header and footer. Interception claims the gesture once the content is at an edge
 * and the finger passes the touch slop. onTouchEvent then scrolls the container by half the finger
 * travel and updates the label and arrow. Releasing past the header height enters the refreshing
 * state, holds the header or footer in view and calls the listener. Touches are ignored until
 * onRefreshComplete scrolls back, with a Scroller driven from computeScroll animating each return.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.zalrifen.decoration.R;

/**
 * 下拉刷新容器：内容到顶时下拉露出头部，松手超过头部高度即刷新(onRefresh)；mode1为both或pullUpFromBottom时，到底上拉即加载(onLoading)
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoading();
	}

	/**
	 * These are bit flags, so a mode value of 3 enables both directions.
	 */
	static final int MODE_PULL_DOWN = 0x1, MODE_PULL_UP = 0x2;
	private static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/**
	 * Content moves half as far as the finger.
	 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final int mMode;
	private final View mHeader, mFooter;
	private final int mHeaderHeight;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private int mState = RESET;
	/** 当前拖动方向：MODE_PULL_DOWN 或 MODE_PULL_UP */
	private int mCurrentMode;
	private float mInitialY, mLastY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Without the attribute only pull-down is enabled.
		mMode = a.getInteger(R.styleable.PullToRefresh_mode1, MODE_PULL_DOWN);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		int textColor = a.getColor(R.styleable.PullToRefresh_headerTextColor, 0xFF666666);
		mRefreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		mHeader = inflate(context, R.layout.pull_to_refresh_header, null);
		// The footer reuses the header layout with its arrow turned 180 degrees.
		mFooter = inflate(context, R.layout.pull_to_refresh_header, null);
		mFooter.findViewById(R.id.pull_to_refresh_image).setRotation(180);
		getLabel(mHeader).setTextColor(textColor);
		getLabel(mFooter).setTextColor(textColor);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unspecified specs before any layout pass, so the height is known here for
		// the padding below.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		// 头尾藏在上下内边距之外
		setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
		setState(RESET);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 内容是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新或加载结束，收起头部 */
	public void onRefreshComplete() {
		setState(RESET);
		smoothScrollTo(0);
	}

	private static TextView getLabel(View layout) {
		// The label is taken as the layout's second child.
		return (TextView) ((ViewGroup) layout).getChildAt(1);
	}

	private void setState(int state) {
		mState = state;
		// Only the view for the current direction is updated. Before any drag mCurrentMode is 0,
		// which selects the header.
		View layout = mCurrentMode == MODE_PULL_UP ? mFooter : mHeader;
		ImageView image = (ImageView) layout.findViewById(R.id.pull_to_refresh_image);
		View progress = layout.findViewById(R.id.pull_to_refresh_progress);
		image.setVisibility(state == REFRESHING ? View.INVISIBLE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.INVISIBLE);
		int label;
		if (state == REFRESHING) {
			label = R.string.pull_to_refresh_refreshing_label;
		} else if (state == RELEASE) {
			label = mCurrentMode == MODE_PULL_UP ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_release_label;
		} else {
			label = R.string.pull_to_refresh_pull_label;
		}
		getLabel(layout).setText(label);
		float base = mCurrentMode == MODE_PULL_UP ? 180 : 0;
		// The header arrow turns to 180 on release. The footer's starts at 180 and turns to 360,
		// which looks the same as 0.
		image.setRotation(state == RELEASE ? base + 180 : base);
	}

	private boolean isReadyForPull() {
		if ((mMode & MODE_PULL_DOWN) != 0 && isReadyForPullDown()) {
			return true;
		}
		return (mMode & MODE_PULL_UP) != 0 && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While refreshing, touches pass through to the content.
		if (mState == REFRESHING) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = e.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			// dy is measured from the last recorded y, which stays at the down point until a move
			// passes the slop at an edge.
			if (Math.abs(dy) > mTouchSlop && isReadyForPull()) {
				if (dy > 0 && (mMode & MODE_PULL_DOWN) != 0 && isReadyForPullDown()) {
					mCurrentMode = MODE_PULL_DOWN;
					mIsBeingDragged = true;
				} else if (dy < 0 && (mMode & MODE_PULL_UP) != 0 && isReadyForPullUp()) {
					mCurrentMode = MODE_PULL_UP;
					mIsBeingDragged = true;
				}
				mLastY = e.getY();
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mState == REFRESHING) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = e.getY();
			// Returning true on down at an edge keeps the later moves coming here even when no
			// child consumes them.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				return false;
			}
			mLastY = e.getY();
			// Pulling down yields a negative scroll from the travel since the down point, e.g.
			// 200px down gives -100. Travel in the other direction clamps to 0; pulling up mirrors
			// this with positive values.
			int scroll = mCurrentMode == MODE_PULL_DOWN
					? Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION)
					: Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
			scrollTo(0, scroll);
			if (scroll != 0) {
				// With a 60px header, a scroll of -100 is past the height and shows the release
				// label. A scroll of 0 leaves the state unchanged.
				setState(Math.abs(scroll) > mHeaderHeight ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			if (mState == RELEASE) {
				setState(REFRESHING);
				// Stops with the header or footer fully shown while the refresh or load runs.
				smoothScrollTo(mCurrentMode == MODE_PULL_DOWN ? -mHeaderHeight : mHeaderHeight);
				if (mOnRefreshListener != null) {
					if (mCurrentMode == MODE_PULL_DOWN) {
						mOnRefreshListener.onRefresh();
					} else {
						mOnRefreshListener.onLoading();
					}
				}
			} else {
				setState(RESET);
				smoothScrollTo(0);
			}
			return true;
		default:
			return false;
		}
	}

	private void smoothScrollTo(int y) {
		// Any running animation is cut off, and the new one starts from the current scroll and
		// lasts 300 ms.
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current offset and asks for another frame until the
		// animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}
}
