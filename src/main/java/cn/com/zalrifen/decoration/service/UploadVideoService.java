package cn.com.zalrifen.decoration.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.server.Upload;

public class UploadVideoService extends Service {

	/** 视频属性（MyCameraActivity 给出）：0文件名，1显示宽，2显示高，3缩略图路径，4文件大小(字节)，5时长(秒)，6拍摄时间，7视频路径 */
	private String[] videoDatas;

	/** 广场贴子内容 */
	private String postTitle;
	private String postContent;

	MyBinder binder;

	@Override
	public IBinder onBind(Intent intent) {
		videoDatas = intent.getStringArrayExtra("videoInfos");
		if (videoDatas == null) {
			Toast.makeText(getApplicationContext(), "提供的上传视频数据不完成",
					Toast.LENGTH_SHORT).show();
			// No binder is handed out without the video array, so a client cannot bind and reach
			// startUpLoad when that data is missing.
			return null;
		}
		postTitle = intent.getStringExtra("postTitle");
		postContent = intent.getStringExtra("postContent");
		binder = new MyBinder(this);

		return binder;
	}

	/**
	 * Uses slot 3 (thumbnail path), slot 7 (video path) and slot 4 (file size, parsed as an int
	 * and sent as VideoLength). The listener is read from the binder now, so set it before this call.
	 */
	public void startUpLoad() {
		Upload mUpload = new Upload(MyApplication.seq, videoDatas[3],
				videoDatas[7], Integer.parseInt(videoDatas[4]));
		mUpload.setOnVedioUploadCompleteLintener(binder
				.getOnVedioAllUploadCompleteLintener());
		mUpload.uploadBengin();
	}

}
