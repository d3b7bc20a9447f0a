/*
 * Barcode scanning screen. The camera preview is drawn on a SurfaceView, and each frame is sent to
 * a background decode thread where zxing reads it. A flag lets only one frame be in flight at a
 * time. The decode thread posts success or failure back to the main-thread handler, which either
 * opens ScanToSetWIFI with the decoded text and finishes, or clears the flag so the next preview
 * frame is taken. The camera opens once the surface exists and closes in onPause; the decode
 * thread starts in onResume and is told to quit in onPause.
 */
package cn.com.zalrifen.decoration.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.tools.MyCamera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * 扫描二维码（条形码）：摄像头预览逐帧交给zxing解码，扫出的文字带着resultString打开ScanToSetWIFI
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
	 * camera at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;
	private Handler decodeHandler;
	/** 正在解码一帧时丢掉后来的帧 */
	private boolean decoding;
	/**
	 * One reader is reused for every frame and is only touched on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/**
	 * Runs on the main thread and receives the results posted by decode; a failure only clears
	 * decoding so that the next preview frame is passed on.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				decoding = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		((ViewfinderView) findViewById(R.id.viewfinder_view)).setHint(getIntent().getStringExtra("title"));
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new decode thread is started on every resume, because onPause makes the previous one
		// quit.
		HandlerThread decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					getLooper().quit();
				}
			}
		};
		// Reset because onPause drops pending result messages, which could otherwise leave
		// decoding stuck at true and block every later frame.
		decoding = false;
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it later.
		if (hasSurface) {
			initCamera();
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera closes first, so no more preview frames are posted to a decode thread that is
		// about to quit.
		closeCamera();
		decodeHandler.sendEmptyMessage(R.id.quit);
		// Pending results are dropped so that a late success cannot start ScanToSetWIFI after the
		// screen has paused.
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		// The callback is registered in onResume only when the surface is missing, so it is
		// removed under the same condition.
		if (!hasSurface) {
			holder.removeCallback(this);
		}
		super.onPause();
	}

	/**
	 * Any failure after opening shows a toast, releases the camera and finishes the activity.
	 */
	private void initCamera() {
		camera = MyCamera.getCameraInstance();
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the device lists it; otherwise the default focus
			// mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The preview size is read after the parameters are applied and is then sent with
			// every frame, so decode knows the buffer dimensions.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Rotates only the on-screen preview by 90 degrees; frame bytes still arrive in the
			// sensor's orientation, and that is the data decode reads.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			closeCamera();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The preview callback is removed before stop and release, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames are dropped while one is being decoded, so no queue of frames builds up on the
		// decode thread.
		if (decoding || data == null) {
			return;
		}
		// Set before posting; the result message either clears it or moves the screen on.
		decoding = true;
		// Width and height travel in arg1 and arg2, and the frame bytes in obj.
		decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
	}

	/** 在解码线程里识别一帧（YUV的亮度部分） */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The whole frame is the crop area, with no horizontal flip. The source reads only the
			// luminance plane, which is the first width*height bytes; a 640x480 frame uses 307200
			// bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
					false);
			// reset in the finally block clears the reader's per-decode state whether or not a
			// code was found.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有码
		} catch (IllegalArgumentException e) {
			// 帧大小不对
		} finally {
			reader.reset();
		}
		// Each frame that gets this far sends exactly one message back, which either clears
		// decoding or moves on.
		if (result != null) {
			Message.obtain(handler, R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}

	private void handleDecode(String resultString) {
		// Passes the decoded text as resultString with a fixed title, then finishes so that
		// leaving the next screen does not return to the scanner.
		Intent intent = new Intent(this, ScanToSetWIFI.class);
		intent.putExtra("resultString", resultString);
		intent.putExtra("title", "设置设备WIFI");
		startActivity(intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is closed in onPause.
		hasSurface = false;
	}

	/**
	 * 取景框：中间方框外加半透明遮罩，框里一条扫描线，框下是提示文字
	 */
	public static class ViewfinderView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Rect frame = new Rect();
		private String hint;
		private int laserY;

		public ViewfinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setHint(String hint) {
			this.hint = hint;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth(), height = getHeight();
			// The frame is a centred square whose side is 3/5 of the shorter dimension; a
			// 1080x1920 view gives side 648 and a frame from 216,636 to 864,1284.
			int side = Math.min(width, height) * 3 / 5;
			frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.viewfinder_mask));
			// Four rectangles cover everything outside the frame with the mask colour, leaving the
			// frame itself clear.
			canvas.drawRect(0, 0, width, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, width, height, paint);
			paint.setColor(getResources().getColor(R.color.viewfinder_laser));
			// The laser moves down 6 px per draw and jumps back to the top when it is above the
			// frame or within 4 px of its bottom. With top 636 and bottom 1284, a line at 1282
			// restarts at 636, and the starting value 0 also snaps to the top.
			laserY = laserY < frame.top || laserY > frame.bottom - 4 ? frame.top : laserY + 6;
			// The line is 3 px tall and inset 4 px from each side of the frame.
			canvas.drawRect(frame.left + 4, laserY, frame.right - 4, laserY + 3, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(getResources().getColor(R.color.viewfinder_frame));
			canvas.drawRect(frame, paint);
			if (hint != null) {
				paint.setStyle(Paint.Style.FILL);
				// The text size is 16 density-independent pixels, and the baseline sits two text
				// heights below the frame.
				paint.setTextSize(16 * getResources().getDisplayMetrics().density);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(hint, width / 2f, frame.bottom + paint.getTextSize() * 2, paint);
			}
			// Only the frame region is invalidated every 80 ms, which animates the laser without
			// requesting a repaint of the mask and hint.
			postInvalidateDelayed(80, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
