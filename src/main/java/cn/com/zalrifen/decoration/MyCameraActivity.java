/*
 * Records a short chat video with the camera, or takes one picked from the media store, lets the
 * user preview it, and returns its details to the calling screen. The base-class hooks build the
 * views, attach a SurfaceView whose callbacks start the preview, and open the camera in
 * childResume; onPause stops any recording and releases the camera. videoFile and isRecording are
 * the shared state: startRecord and stopRecord set them, and updateViews derives every button's
 * visibility from them. send reads videoFile and seconds to build the result array.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.tools.MyCamera;
import cn.com.zalrifen.utils.EMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍摄聊天短视频：录制（或从相册选一段）、预览、发送。返回 videoInfos：
 * 0文件名，1显示宽，2显示高，3缩略图路径，4文件大小(字节)，5时长(秒)，6拍摄时间，7视频路径
 */
public class MyCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Request codes checked in onActivityResult, one for the gallery pick and one for the preview
	 * screen.
	 */
	private static final int PICK_VIDEO = 1, PREVIEW = 2;
	private TextView tv_sendvdieo_mycamrea, tv_time_mycamera;
	private FrameLayout camera_preview;
	private LinearLayout ll_recordering;
	private ImageView iv_recordering, iv_delorselect, iv_recorder, iv_play;
	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private File videoFile;
	private boolean isRecording;
	/**
	 * Counts recording seconds through tick; after a gallery pick it holds that video's duration,
	 * and send falls back to it when the file has no readable duration.
	 */
	private int seconds;

	/**
	 * Runs once a second on parentHandler while recording. It advances seconds and shows them as
	 * mm:ss (75 gives "01:15"), and blinks the recording dot, visible on even seconds. It reposts
	 * itself until stopRecord removes it.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			tv_time_mycamera.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			iv_recordering.setVisibility(seconds % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
			parentHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_mycamera);
	}

	@Override
	public void findID() {
		tv_sendvdieo_mycamrea = (TextView) findViewById(R.id.tv_sendvdieo_mycamrea);
		tv_time_mycamera = (TextView) findViewById(R.id.tv_time_mycamera);
		camera_preview = (FrameLayout) findViewById(R.id.camera_preview);
		ll_recordering = (LinearLayout) findViewById(R.id.ll_recordering);
		iv_recordering = (ImageView) findViewById(R.id.iv_recordering);
		iv_delorselect = (ImageView) findViewById(R.id.iv_delorselect);
		iv_recorder = (ImageView) findViewById(R.id.iv_recorder);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		// The preview surface is created in code; surfaceCreated starts the preview once it exists
		// if the camera is already open.
		SurfaceView preview = new SurfaceView(this);
		holder = preview.getHolder();
		holder.addCallback(this);
		camera_preview.addView(preview);
	}

	@Override
	public void setOnclick() {
		iv_recorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button toggles recording; updateViews swaps its icon between the start and
				// stop images.
				if (isRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		iv_delorselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as delete when a video exists and as a gallery pick otherwise, matching the
				// icon chosen in updateViews.
				if (videoFile != null) {
					// 删掉录好的，重新拍
					videoFile.delete();
					videoFile = null;
					updateViews();
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
				}
			}
		});
		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, MyCamarePlayActivity.class);
				intent.putExtra("isPreview", true);
				// Only reachable while iv_play is visible, which updateViews allows only when
				// videoFile is set and recording has ended.
				intent.putExtra("url", videoFile.getAbsolutePath());
				intent.putExtra("title", "预览视频");
				// The preview screen answers with result code 100 to ask for sending, handled in
				// onActivityResult.
				startActivityForResult(intent, PREVIEW);
			}
		});
		tv_sendvdieo_mycamrea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		updateViews();
	}

	@Override
	public void childResume() {
		// The camera is released in every onPause, so it is reopened on each resume; the preview
		// starts here only if the surface is already valid, otherwise surfaceCreated starts it.
		if (camera == null) {
			camera = MyCamera.getCameraInstance();
			if (camera == null) {
				EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法打开摄像头");
			} else if (holder.getSurface() != null && holder.getSurface().isValid()) {
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		// Recording must end before the camera is released, because releaseRecorder relocks the
		// camera.
		if (isRecording) {
			stopRecord();
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// A surface that cannot be attached is reported as a message rather than crashing the
			// screen.
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法打开摄像头");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera itself stays open until onPause releases it.
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void startRecord() {
		// On failure both the file and the state are reset, so updateViews keeps showing the
		// record button.
		videoFile = MyCamera.getOutputMediaFile(MyCamera.MEDIA_TYPE_VIDEO);
		if (camera == null || videoFile == null) {
			videoFile = null;
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法录制视频");
			return;
		}
		// The preview size is read before unlocking, and the video is recorded at that same size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// MediaRecorder needs the camera unlocked before setCamera; releaseRecorder locks it again
		// afterwards.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder requires sources, then output format, then encoders and size, in this
		// order; reordering makes the setters throw IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoSize(size.width, size.height);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Releases the recorder and relocks the camera, so the next attempt starts from the
			// same state.
			releaseRecorder();
			videoFile = null;
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法录制视频");
			return;
		}
		// State changes only after start succeeds; the first tick fires one second later, so the
		// display begins at 00:00.
		isRecording = true;
		seconds = 0;
		tv_time_mycamera.setText("00:00");
		parentHandler.postDelayed(tick, 1000);
		updateViews();
	}

	private void stopRecord() {
		// The timer stops first so the shown time freezes at the recorded length.
		parentHandler.removeCallbacks(tick);
		try {
			// stop throws RuntimeException when no usable data was recorded; the partial file is
			// then deleted and videoFile cleared, so the view returns to the record state.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录得太短没有数据
			videoFile.delete();
			videoFile = null;
		}
		releaseRecorder();
		isRecording = false;
		updateViews();
	}

	/**
	 * Requires both recorder and camera to be non-null, which holds only after startRecord has
	 * created the recorder.
	 */
	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		camera.lock();
	}

	private void updateViews() {
		// A file exists while recording too, but play and send appear only after recording has
		// ended.
		boolean hasVideo = videoFile != null && !isRecording;
		ll_recordering.setVisibility(isRecording ? View.VISIBLE : View.GONE);
		iv_recorder.setImageResource(isRecording ? R.drawable.recorder_stop : R.drawable.recorder_doing);
		iv_recorder.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
		iv_delorselect.setImageResource(hasVideo ? R.drawable.recorder_del : R.drawable.recorder_files);
		iv_delorselect.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
		iv_play.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
		tv_sendvdieo_mycamrea.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PREVIEW && resultCode == 100) {
			send();
		} else if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Reads the chosen video's file path and its duration in milliseconds; if no row comes
			// back, videoFile stays null and the record state is shown again.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					videoFile = new File(cursor.getString(0));
					// Milliseconds become whole seconds, so 15800 gives 15.
					seconds = (int) (cursor.getLong(1) / 1000);
				}
				cursor.close();
			}
			updateViews();
		}
	}

	/** 生成缩略图并把视频信息返回给聊天界面 */
	private void send() {
		String path = videoFile.getAbsolutePath();
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		// When no frame can be extracted, a blank 320×240 bitmap is used, which keeps the later
		// aspect-ratio division from having a zero width.
		if (thumb == null) {
			thumb = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		}
		// Starts from the timer or picked value; a readable metadata duration replaces it, so
		// "15800" becomes 15.
		int duration = seconds;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d != null) {
				duration = (int) (Long.parseLong(d) / 1000);
			}
		} catch (RuntimeException e) {
			// 读不出时长就用录制计时
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// 忽略
			}
		}
		// The thumbnail is stored in the cache under video/, named after the video plus .jpg, so
		// the same video always maps to the same thumbnail path.
		File thumbFile = new File(getCacheDir(), "video/" + videoFile.getName() + ".jpg");
		thumbFile.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(thumbFile);
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无法保存视频缩略图");
			// On a write failure the screen stays open and nothing is returned.
			return;
		}
		// The shown width is 120 dp in pixels, and the height keeps the thumbnail's ratio; at
		// density 2 the width is 240, and a 320×240 thumbnail gives a height of 240*240/320 = 180.
		int width = (int) (120 * getResources().getDisplayMetrics().density);
		int height = width * thumb.getHeight() / thumb.getWidth();
		// The order must follow the indices in the class comment because the receiver reads
		// entries by position; numbers are sent as strings.
		String[] videoInfos = { videoFile.getName(), width + "", height + "", thumbFile.getAbsolutePath(),
				videoFile.length() + "", duration + "",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()), path };
		Intent intent = new Intent();
		intent.putExtra("videoInfos", videoInfos);
		setResult(RESULT_OK, intent);
		finish();
	}
}
