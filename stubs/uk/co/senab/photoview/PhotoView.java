// Stand-in for PhotoView (uk.co.senab.photoview.PhotoView) as the app's modified copy is used: an ImageView that fits
// its picture, zooms by pinch (1x to 3x) and double tap, pans when zoomed, reports tap and long press to its
// onMyClickListener, and remembers the path of the picture it shows.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	public interface onMyClickListener {
		void OnMyClick();

		void OnMyLongClick();
	}

	private onMyClickListener listener;
	private String imagePath;
	private final Matrix base = new Matrix(), zoom = new Matrix();
	private float scale = 1;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) { return true; }

			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.OnMyClick();
				return true;
			}

			public void onLongPress(MotionEvent e) {
				if (listener != null)
					listener.OnMyLongClick();
			}

			public boolean onDoubleTap(MotionEvent e) {
				// Double tap here only toggles between 1x and 2x, while PhotoView steps through
				// its minimum, medium and maximum scales and then returns to the minimum.
				zoomBy(scale > 1 ? 1 / scale : 2, e.getX(), e.getY());
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1) {
					// A drag here can pan the picture past its edges without limit, while
					// PhotoView checks the matrix bounds after each drag and keeps the picture
					// inside the view.
					zoom.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bm, String imagePath) {
		this.imagePath = imagePath;
		setImageBitmap(bm);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setonMyClickListener(onMyClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		scaler.onTouchEvent(e);
		gestures.onTouchEvent(e);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(scale > 1);
		return true;
	}

	private void fit() {
		Drawable d = getDrawable();
		if (base == null || d == null || getWidth() == 0)
			return;
		base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoom.reset();
		scale = 1;
		apply();
	}

	private void zoomBy(float factor, float x, float y) {
		factor = Math.max(1, Math.min(3, scale * factor)) / scale;
		scale *= factor;
		zoom.postScale(factor, factor, x, y);
		if (scale <= 1)
			zoom.reset();
		apply();
	}

	private void apply() {
		Matrix m = new Matrix(base);
		m.postConcat(zoom);
		setImageMatrix(m);
	}
}
