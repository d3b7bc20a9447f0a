/*
 * Draws the image's drawable clipped to a circle centered in the view, optionally ringed by a
 * border whose width and color come from XML attributes. onDraw turns the drawable into a bitmap,
 * scales it to cover the circle and paints it through a BitmapShader. The border stroke is then
 * drawn around the image.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.R;

/**
 * 圆形头像，可带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without attributes there is no border and the color is white; the TypedArray is recycled
		// once read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The border width comes off the radius so the ring fits inside the view: a 100x80 view
		// with a 4px border gives 40 - 4 = 36.
		float radius = Math.min(cx, cy) - mBorderWidth;
		// 居中裁剪铺满圆
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		if (mBorderWidth > 0) {
			// A stroke is centered on its path, so radius plus half the width puts the ring just
			// outside the image, ending at the view's smaller half-size.
			canvas.drawCircle(cx, cy, radius + mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, and clamping to 1 keeps createBitmap from
		// failing. A fresh bitmap is rasterized on every draw for such drawables.
		int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
