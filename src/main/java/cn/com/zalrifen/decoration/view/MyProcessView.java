/*
 * Draws a progress ring with water filling the inner circle up to a level. process is the target
 * and level is what is drawn. While animating, level climbs by 2 per 40 ms frame until it reaches
 * process, and phase moves the wave. The frame Runnable reposts itself until isStop is set or the
 * view detaches.
 */
package cn.com.zalrifen.decoration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.zalrifen.decoration.R;

/**
 * 工程进度球：外圈加按进度高度填充的水面。startAnimation让水位从底部涨到进度并波动，setStop(true)停下波动
 */
public class MyProcessView extends View {
	private static final int FRAME = 40;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path(), wave = new Path();
	/** 进度 0-100 */
	private float process;
	/** 当前显示的水位 0-100 */
	private float level;
	private float phase;
	private boolean isStop = true;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (isStop) {
				return;
			}
			phase += 0.3f;
			if (level < process) {
				// At 2 points per frame, rising from 0 to 100 takes 50 frames, about 2 seconds.
				level = Math.min(process, level + 2);
			}
			invalidate();
			postDelayed(this, FRAME);
		}
	};

	public MyProcessView(Context context) {
		this(context, null);
	}

	public MyProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(getResources().getColor(R.color.myprocess_outring));
		waterPaint.setColor(getResources().getColor(R.color.myprocess_water));
	}

	/** 设置进度（0-100） */
	public void setProcess(float process) {
		this.process = Math.max(0, Math.min(100, process));
		if (isStop) {
			// When no animation is running, the drawn level jumps straight to the new value.
			level = this.process;
		}
		invalidate();
	}

	public float getProcess() {
		return process;
	}

	/** 水位从底部涨起并开始波动 */
	public void startAnimation() {
		// Removing pending callbacks first keeps a repeated call from running two frame loops.
		removeCallbacks(frame);
		level = 0;
		isStop = false;
		post(frame);
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
		if (isStop) {
			removeCallbacks(frame);
			level = process;
			invalidate();
		}
	}

	public boolean isStop() {
		return isStop;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The stroke is a tenth of the smaller half-size, at least 2px, and the ring is inset by
		// it so it stays inside the view.
		float stroke = Math.max(2, Math.min(cx, cy) / 10);
		float r = Math.min(cx, cy) - stroke;
		ringPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, r, ringPaint);
		float inner = r - stroke;
		if (inner <= 0 || level <= 0) {
			return;
		}
		// Maps level 0-100 to a y between the inner circle's bottom and top. With inner 40, cy 50
		// and level 25: 50 + 40 - 20 = 70.
		float top = cy + inner - 2 * inner * level / 100;
		// The surface is flat when stopped or full.
		float amp = (isStop || level >= 100) ? 0 : inner / 12;
		wave.reset();
		wave.moveTo(cx - inner, cy + inner);
		for (float x = cx - inner; x <= cx + inner; x += 2) {
			// One sine period spans the inner diameter. The path then closes along the bottom and
			// is clipped to the inner circle.
			wave.lineTo(x, top + amp * (float) Math.sin(phase + (x - cx) / inner * Math.PI));
		}
		wave.lineTo(cx + inner, cy + inner);
		wave.close();
		circle.reset();
		circle.addCircle(cx, cy, inner, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		canvas.drawPath(wave, waterPaint);
		canvas.restore();
	}
}
