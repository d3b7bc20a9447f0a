package cn.com.zalrifen.decoration.tools;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for getting and saving (videoes and images) from Camera.
 * */
public class MyCamera
{
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** 拍照入口（得到摄像头资源） */
	@SuppressLint("NewApi")
	public static Camera getCameraInstance() {
		// Returns null when the back camera cannot be opened, such as when another app holds it,
		// so callers must check.
		Camera c = null;
		if (c == null) {
			try {
				c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return c; 
	}
	@SuppressLint("SimpleDateFormat")
	public static File getOutputMediaFile(int type){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File MY_DIR_FILE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Files go in DCIM/MyCameraApp on external storage. Null is returned if that folder cannot
		// be created.
		File mediaStorageDir = new File(MY_DIR_FILE, "/MyCameraApp/");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp+ "_" + System.currentTimeMillis() + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + "_" + System.currentTimeMillis() + ".mp4");
		} else {
			return null;
		}
		Log.d("mediaFile", mediaFile.getAbsolutePath());

		return mediaFile;
	}

}
