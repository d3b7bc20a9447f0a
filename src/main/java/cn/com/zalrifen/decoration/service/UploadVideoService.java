package cn.com.zalrifen.decoration.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.server.Upload;

public class UploadVideoService extends Service {

	/** 视频属性：0视频名称，1存储路径，2本机地址，3本地文件地址，4视频长度，5拍摄时间，6拍摄地点，7文件的壮大小 */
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
	 * Uses slot 3 (local file path), slot 7 (file size) and slot 4 (video length, parsed as an
	 * int). The listener is read from the binder now, so set it before this call.
	 */
	public void startUpLoad() {
		Upload mUpload = new Upload(MyApplication.seq, videoDatas[3],
				videoDatas[7], Integer.parseInt(videoDatas[4]));
		mUpload.setOnVedioUploadCompleteLintener(binder
				.getOnVedioAllUploadCompleteLintener());
		mUpload.uploadBengin();
	}

}
