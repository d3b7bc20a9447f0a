/*
 * Shows decoded video frames from a stream. Each play() call creates a Session and hands it to a
 * SqctoStreamParser as its listener; the parser's callbacks decode and render into a FrameBuffer,
 * and the session copies each rendered frame into a Bitmap, stores it in frame and asks for a
 * redraw, which onDraw scales to fit. The session field marks the one live playback, and callbacks
 * from any older session fail current() and drop their output, so a replaced stream cannot paint
 * or report. Stopping has two phases: stop() detaches the session and stops its parser, and the
 * session's onClear later frees the buffer and audio and posts OnCompleteStop to the layout's
 * handler.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.View;

import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.FrameBuffer;
import cn.com.zalrifen.vedio.IEliumStreamListener;
import cn.com.zalrifen.vedio.SqctoStreamParser;
import cn.com.zalrifen.vedio.interfaces.CompleteScreenShotListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 显示解码后的视频帧: 每次播放是一个 Session, 它接收解析器的回调, 用 FrameBuffer 解码并把画面交给本视图
 */
public class GLLivePreview extends View {
	/**
	 * Shared by all previews; each Session takes the next value as its FrameBuffer port, so no two
	 * sessions in the process pass the same port.
	 */
	private static final AtomicInteger PORTS = new AtomicInteger();
	private final MyRelativeLayout layout;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();
	/**
	 * Last rendered frame, written from the parser's callbacks and read by onDraw and the
	 * screenshot thread, hence volatile.
	 */
	private volatile Bitmap frame;
	/**
	 * The live session, or null when stopped; Session.current() compares itself against it.
	 */
	private volatile Session session;
	private CompleteScreenShotListener completeScreenShotListener;
	private OnGLLivePreviewStopCompleteListener stopCompleteListener;

	public interface OnGLLivePreviewStopCompleteListener {
		void OnStartStop();

		void OnCompleteStop();
	}

	public GLLivePreview(Context context, MyRelativeLayout layout) {
		super(context);
		this.layout = layout;
		setBackgroundColor(Color.BLACK);
	}

	public void setCompleteScreenShotListener(CompleteScreenShotListener l) {
		completeScreenShotListener = l;
	}

	public void setOnGLLivePreviewStopCompleteListener(OnGLLivePreviewStopCompleteListener l) {
		stopCompleteListener = l;
	}

	/** 停止当前的流, 旧的流结束前不会再画到本视图 */
	void play(DeviceInfo dev, int channel, String host, String port, String request) {
		// The old parser is stopped before the new session is installed, and once session is
		// replaced its late callbacks fail current().
		Session old = session;
		if (old != null) {
			old.parser.stop();
		}
		Session s = new Session(dev, channel);
		s.parser = new SqctoStreamParser(layout, s, host, port, request);
		// Installed before startQueue so the new parser's callbacks already pass current().
		session = s;
		s.parser.startQueue();
	}

	/** 当前的解析器, 没有播放时为 null */
	public SqctoStreamParser getParser() {
		Session s = session;
		return s == null ? null : s.parser;
	}

	/**
	 * 停止播放
	 * @param keepFrame 为 true 时保留最后一帧画面
	 */
	public void stop(boolean keepFrame) {
		OnGLLivePreviewStopCompleteListener l = stopCompleteListener;
		if (l != null) {
			l.OnStartStop();
		}
		Session s = session;
		// Cleared before the parser is stopped so callbacks arriving during the stop are ignored.
		session = null;
		if (!keepFrame) {
			frame = null;
			postInvalidate();
		}
		if (s != null) {
			// The stop listener goes to the session, whose onClear reports OnCompleteStop; with no
			// session the else branch reports it at once.
			s.stopListener = l;
			s.parser.stop();
		} else if (l != null) {
			l.OnCompleteStop();
		}
		layout.onStopped();
	}

	/** 把当前画面存为 JPEG, 通过 CompleteScreenShotListener 报告路径 (失败为空串) */
	public void getScreenShot() {
		// The frame is captured before the worker starts, so the saved image is the one shown when
		// the call was made even if playback moves on.
		final Bitmap b = frame;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty path tells the listener there was no frame or the save failed.
				String path = "";
				if (b != null) {
					File dir = new File(Environment.getExternalStorageDirectory(), "zalrifenCashe/screenshot");
					// The name carries the time down to milliseconds, so quick successive shots
					// get distinct files.
					File f = new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg");
					if (save(b, f)) {
						path = f.getAbsolutePath();
					}
				}
				reportScreenShot(path);
			}
		}).start();
	}

	private void reportScreenShot(final String path) {
		// Posted to the layout's main-looper handler, so the listener always runs on the UI thread
		// whichever thread saved the image.
		layout.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (completeScreenShotListener != null) {
					completeScreenShotListener.hadScreenShot(path);
				}
			}
		});
	}

	/**
	 * Creates the parent folders, writes the bitmap as JPEG at quality 90 and closes the stream
	 * even if compress throws; returns compress's result, or false on an I/O error.
	 */
	private static boolean save(Bitmap b, File f) {
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				return b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ELog.e("GLLivePreview", "save " + f + ": " + e);
			return false;
		}
	}

	/** 当前画面, 没有时为 null */
	public Bitmap getFrame() {
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap b = frame;
		if (b == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// 保持比例居中
		float scale = Math.min((float) getWidth() / b.getWidth(), (float) getHeight() / b.getHeight());
		// Example: a 640x480 frame in a 1080x600 view gives scale min(1.6875, 1.25) = 1.25, so it
		// is drawn 800x600 with 140 px bars left and right.
		int w = (int) (b.getWidth() * scale), h = (int) (b.getHeight() * scale);
		dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(b, null, dst, paint);
	}

	/** 一次播放: 解析器的回调, 解码缓冲与声音 */
	private class Session implements IEliumStreamListener {
		final DeviceInfo dev;
		final int channel;
		/**
		 * Fixed for the session's life; every FrameBuffer call of this session passes it.
		 */
		final int port = PORTS.incrementAndGet();
		SqctoStreamParser parser;
		FrameBuffer frameBuffer;
		AudioTrack track;
		/**
		 * Set at the first rendered frame so only that frame becomes the channel thumbnail.
		 */
		boolean thumbSaved;
		/**
		 * Set only by stop(); it stays null when play() replaces the session, so onClear then
		 * reports nothing.
		 */
		OnGLLivePreviewStopCompleteListener stopListener;

		Session(DeviceInfo dev, int channel) {
			this.dev = dev;
			this.channel = channel;
		}

		boolean current() {
			return session == this;
		}

		@Override
		public void onConnectServerResponse(boolean ok, int status) {
			// Responses from a replaced session are dropped; a status of 0 is passed to the layout
			// as true.
			if (!current()) return;
			if (ok) {
				layout.onStreamStart(status == 0);
			} else {
				layout.onStreamError(status, null);
			}
		}

		/**
		 * Synchronized with decode, render and onClear so the buffer is never swapped while
		 * another callback uses it; a repeated video start frees the previous buffer first.
		 */
		@Override
		public synchronized void onVideoStart(int width, int height, int codecType) {
			if (frameBuffer != null) {
				frameBuffer.Destory(port);
			}
			frameBuffer = new FrameBuffer(port, width, height);
		}

		@Override
		public void onReady() {
		}

		@Override
		public synchronized boolean onDecodeVideoFrame(byte[] data) {
			// Returns false before onVideoStart has created a buffer and after onClear has freed
			// it.
			return frameBuffer != null && frameBuffer.decode(port, data, 0, data.length);
		}

		@Override
		public boolean onRenderVideoFrame() {
			Bitmap b;
			// The pixels are copied into a Bitmap under the lock; the current() check and the UI
			// updates run outside it.
			synchronized (this) {
				if (frameBuffer == null || !frameBuffer.render(port)) {
					return false;
				}
				b = Bitmap.createBitmap(frameBuffer.getPixelData(), frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// A frame rendered by a replaced session is discarded here rather than shown.
			if (!current()) return false;
			frame = b;
			postInvalidate();
			if (!thumbSaved) {
				thumbSaved = true;
				saveThumb(b);
			}
			// Passes the parser's frameTime so the layout can move the replay progress.
			layout.onFrame(parser.frameTime);
			return true;
		}

		/** 第一帧存为通道缩略图, 以空路径通知刷新列表 */
		private void saveThumb(Bitmap b) {
			// Saved under DeviceInfo.imagePath/images with the channel's thumbsName; skipped when
			// the path is null or the name is null or empty.
			String name = dev.channels.get(channel).thumbsName;
			if (DeviceInfo.imagePath != null && name != null && name.length() > 0
					&& save(b, new File(DeviceInfo.imagePath, "images/" + name))) {
				// An empty path through the screenshot listener signals that a thumbnail was
				// written.
				reportScreenShot("");
			}
		}

		@Override
		public void onGetAudioFrame(byte[] buf, int offset, int size) {
			if (!current()) return;
			// Runtime errors from creating or writing the track are only logged and do not
			// propagate to the parser.
			try {
				// Made on the first audio frame: 8000 Hz mono 16-bit PCM with a buffer of at least
				// 3200 bytes, which is 1600 samples or 0.2 s.
				if (track == null) {
					int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
					track.play();
				}
				track.write(buf, offset, size);
			} catch (RuntimeException e) {
				ELog.e("GLLivePreview", "audio " + e);
			}
		}

		@Override
		public void onRecvStopNotify() {
			if (current()) layout.onStreamEnd();
		}

		/**
		 * Frees decoder and audio without a current() check, so sessions already replaced are
		 * cleaned up as well.
		 */
		@Override
		public synchronized void onClear() {
			if (frameBuffer != null) {
				frameBuffer.Destory(port);
				frameBuffer = null;
			}
			if (track != null) {
				track.release();
				track = null;
			}
			final OnGLLivePreviewStopCompleteListener l = stopListener;
			if (l != null) {
				// Posted so OnCompleteStop runs on the main thread.
				layout.mHandler.post(new Runnable() {
					@Override
					public void run() {
						l.OnCompleteStop();
					}
				});
			}
		}

		@Override
		public void onGetUnknowData(int size) {
			ELog.w("GLLivePreview", "unknown packet of " + size + " bytes");
		}

		@Override
		public void onRecvDataFail(ERROR error) {
			// Read errors go out as code -1 with the error, which onStreamError maps to a message.
			if (current()) layout.onStreamError(-1, error);
		}
	}
}
