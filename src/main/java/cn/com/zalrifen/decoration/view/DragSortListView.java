/*
 * A ListView whose rows can be reordered by long-press and drag. A GestureDetector sees touches
 * only while no drag is active; its long press snapshots the row into a translucent bitmap and
 * hides the real row. From then on onTouchEvent moves that bitmap and scrolls near the edges. On
 * release it reports from and to positions counted without headers, and dispatchDraw paints the
 * bitmap over the rows. The data is reordered by the DropListener, and moveCheckState can shift
 * checked states to match.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的ListView：长按一行后拖动，松手时把起止位置交给DropListener
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private final GestureDetector mDetector;
	private final Paint mFloatPaint = new Paint();
	/**
	 * INVALID_POSITION means no drag is in progress; touch handling and drawing branch on it.
	 */
	private int mFrom = INVALID_POSITION;
	private View mDragView;
	private Bitmap mFloatBitmap;
	private int mFloatY, mTouchOffset;
	private boolean mCancelSent;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 200 of 255 makes the floating row partly see-through.
		mFloatPaint.setAlpha(200);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				startDrag((int) e.getX(), (int) e.getY());
			}
		});
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	/** 行从from移到to后，把两者之间各行的选中状态跟着挪动 */
	public void moveCheckState(int from, int to) {
		if (getChoiceMode() == CHOICE_MODE_NONE || from == to) {
			return;
		}
		int step = from < to ? 1 : -1;
		boolean moved = isItemChecked(from);
		// Each state between the two positions is shifted one step toward from, then the moved
		// row's state goes to to. Moving 1 to 3 copies 2 to 1, 3 to 2, then old 1 to 3.
		for (int i = from; i != to; i += step) {
			setItemChecked(i, isItemChecked(i + step));
		}
		setItemChecked(to, moved);
	}

	private void startDrag(int x, int y) {
		int pos = pointToPosition(x, y);
		// Header and footer rows cannot be dragged.
		if (pos == INVALID_POSITION || pos < getHeaderViewsCount()
				|| pos >= getCount() - getFooterViewsCount()) {
			return;
		}
		// Only visible rows exist as children, so the child index is the position minus the first
		// visible position.
		View v = getChildAt(pos - getFirstVisiblePosition());
		mFloatBitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mFloatBitmap));
		// The finger's offset within the row is kept, so the bitmap follows the finger without its
		// top edge jumping to it.
		mTouchOffset = y - v.getTop();
		mFloatY = v.getTop();
		v.setVisibility(View.INVISIBLE);
		mDragView = v;
		mFrom = pos;
		mCancelSent = false;
		if (getParent() != null) {
			// Keeps parent containers from taking the gesture while dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private int targetPosition() {
		int centerY = mFloatY + mFloatBitmap.getHeight() / 2;
		int pos = pointToPosition(getWidth() / 2, centerY);
		if (pos == INVALID_POSITION) {
			// Above the list the target snaps to the first visible row and below it to the last.
			// The result is then clamped to the data rows.
			pos = centerY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return Math.max(getHeaderViewsCount(), Math.min(pos, getCount() - getFooterViewsCount() - 1));
	}

	private void stopDrag() {
		if (mDragView != null) {
			mDragView.setVisibility(View.VISIBLE);
		}
		mDragView = null;
		mFloatBitmap = null;
		mFrom = INVALID_POSITION;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFrom == INVALID_POSITION) {
			mDetector.onTouchEvent(ev);
			if (mFrom == INVALID_POSITION) {
				// Before a long press fires, events get normal ListView handling, so clicks and
				// scrolling still work.
				return super.onTouchEvent(ev);
			}
		}
		if (!mCancelSent) {
			// 拖动开始后，ListView自己的点击、滚动状态要取消
			mCancelSent = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mFloatY = y - mTouchOffset;
			// In the top or bottom sixth of the view, each move scrolls the list by a thirtieth of
			// its height.
			if (y < getHeight() / 6) {
				scrollListBy(-getHeight() / 30);
			} else if (y > getHeight() * 5 / 6) {
				scrollListBy(getHeight() / 30);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mFloatY = y - mTouchOffset;
			int from = mFrom - getHeaderViewsCount();
			int to = targetPosition() - getHeaderViewsCount();
			// Drag state is cleared and the row made visible before the listener runs, so the
			// listener can change the adapter freely.
			stopDrag();
			if (mDropListener != null) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatBitmap != null) {
			canvas.drawBitmap(mFloatBitmap, 0, mFloatY, mFloatPaint);
		}
	}
}
