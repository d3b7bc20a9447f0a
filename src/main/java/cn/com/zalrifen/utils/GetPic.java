/*
 * Downloads one image over HTTP GET into path/name.png on a worker thread, then reports the type,
 * absolute path and index to the listener. Utils.getPicFromNet2Location builds each instance with
 * an MD5-derived name and hands it to UtilsTheadPool. A file that already exists is taken as done,
 * so the run does nothing. A download that does not finish leaves no file behind.
 */
package cn.com.zalrifen.utils;

import cn.com.zalrifen.decoration.tools.UtilsPic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @description 从网络在线获取图片，并把图片保存在本地
 *
 */
public class GetPic implements Runnable {
	private String urlStr;
	private String path;
	private String name;
	private Utils.TYPE_PIC pic;
	private GetImageCompleteListener getImageComplete;
	private int index;
	/**
	 * It stays null until every byte has been written, and finally uses that null to decide
	 * whether to delete the file.
	 */
	private String locationPath;//得到在本地的绝对路径

	/**
	 * @param urlStr
	 * @param path
	 * @param name
	 * @param pic
	 * @param GetImageCompleteListener
	 *            getImageComplete 回调是一个接口　当接收到图片的消息后会把接口暴露出去
	 */
	public GetPic(String urlStr, String path, String name, Utils.TYPE_PIC pic,
			GetImageCompleteListener getImageComplete, int index) {
		// index is handed back unchanged to the listener, so a caller fetching a list can match
		// each result to its position.
		this.urlStr = urlStr;
		this.pic = pic;
		this.path = path;
		this.name = name;
		this.getImageComplete = getImageComplete;
		this.index = index;
	}

	@Override
	public void run() {
		ELog.i("urlimagepath", urlStr);
		FileOutputStream fos = null;
		File file = new File(path, name + ".png");
		// When the file is already there, no request is made and the listener is not called.
		if (!file.exists()) {
			try {
				// Created before the URL is checked; finally deletes it again when this run returns
				// early or the download fails, so a later run tries again.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (urlStr == null || urlStr.equals("null")) {
					return;
				}
				ELog.i("imageBitmap", urlStr);
				URL imageUrl = new URL(UtilsPic.urlEncodeJustChina(urlStr));
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setReadTimeout(10000);// 设置读取超时
				conn.setRequestMethod("GET");
				conn.connect();
				InputStream is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] arr = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at end of stream, flushing after
				// each chunk.
				for (;;) {
					int len = is.read(arr);
					if (len == -1)
						break;
					fos.write(arr, 0, len);
					fos.flush();
				}
				// 得到本地的绝对路径
				locationPath = file.getAbsolutePath();
				ELog.e("imageBitmap", "已收取图片...." + name
						+ ",file.getAbsolutePath=" + file.getAbsolutePath());
				if (getImageComplete != null) {// 这个接口一开始为空的，只有设置了之后才不为空．所以把它当作一个标志．
					getImageComplete.getImgaeComplete(pic, locationPath, index);
				} else {
					try {
						throw new IllegalAccessException(
								"没有设置GetImageComplete接口  监听图片接受完成");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				// Any exception thrown before locationPath is assigned leaves it null here, so the
				// partly written file is removed.
				if (locationPath == null)
					file.delete();
			}
		}
	}
}
