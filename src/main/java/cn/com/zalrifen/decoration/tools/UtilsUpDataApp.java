/*
 * Offers an app update. showDownLoadDialog picks the Android entry from the logged-in user's
 * version list and compares it with the installed version name. On confirmation, downLoad streams
 * the package to update.apk in the app's external files directory on a pool thread, with a
 * horizontal progress dialog tracking the bytes. The result is handed back to the UI thread, which
 * dismisses the dialog and either shows a failure toast or sends the file to a BaseActivity
 * handler.
 */
package cn.com.zalrifen.decoration.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.com.zalrifen.decoration.BaseActivity;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.domain.Versions;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：登录时服务器给出的 Android 版本比当前版本新时，询问后下载安装包并安装
 */
public class UtilsUpDataApp {

	public static void showDownLoadDialog(final Activity activity) {
		Versions newest = null;
		// If several Android entries are present, the last one in the list wins.
		for (Versions v : MyApplication.user.getVersions()) {
			if ("Android".equalsIgnoreCase(v.getPlatform())) {
				newest = v;
			}
		}
		// Only a strictly newer server version prompts. An equal or older version, or no Android
		// entry at all, shows the up-to-date toast.
		if (newest == null || compareVersion(newest.getVersion(),
				UtilsAboutSystem.getVersionName(activity)) <= 0) {
			Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept final so the click listener can read it after this method has returned.
		final String url = newest.getUpdateUrl();
		new AlertDialog.Builder(activity).setTitle("发现新版本")
				.setMessage("最新版本为" + newest.getVersion() + "，是否下载更新？")
				.setNegativeButton("取消", null)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoad(activity, url);
					}
				}).create().show();
	}

	/** 按点分的数字逐段比较，"1.10" 比 "1.9" 新 */
	private static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing segments count as 0, so "1.2" equals "1.2.0". For "1.10" against "1.9", the
			// second segment gives 10 - 9 = 1, so the first is newer.
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] s, int i) {
		// Non-digits are stripped from each segment, so "2b" reads as 2 and an all-letter segment
		// as 0.
		String n = i < s.length ? s[i].replaceAll("\\D", "") : "";
		return n.length() == 0 ? 0 : Integer.parseInt(n);
	}

	private static void downLoad(final Activity activity, final String url) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载新版本");
		// Not cancelable, so the dialog stays up until the worker reports back.
		dialog.setCancelable(false);
		dialog.show();
		UtilsTheadPool.runThead(new Runnable() {
			@Override
			public void run() {
				final File file = new File(activity.getExternalFilesDir(null), "update.apk");
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					// This is -1 when the server sends no length; progress is then never updated.
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int len, sum = 0;
					while ((len = is.read(b)) != -1) {
						fos.write(b, 0, len);
						sum += len;
						if (total > 0) {
							// Long arithmetic keeps sum * 100 from passing Integer.MAX_VALUE,
							// which would happen past about 21 MB.
							dialog.setProgress((int) (sum * 100L / total));
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the inner Runnable can read it.
				final boolean success = ok;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!success) {
							Toast.makeText(activity, "下载失败，请稍候再试.", Toast.LENGTH_SHORT).show();
						} else {
							// 交给 BaseActivity.installApk 安装；菜单所在的 MainActivity 不是 BaseActivity 时用最近的那个
							EMessage.obtain((activity instanceof BaseActivity ? (BaseActivity) activity
									: BaseActivity.instance).parentHandler, BaseActivity.DOWNLOAD_SUCCESS, file);
						}
					}
				});
			}
		});
	}
}
