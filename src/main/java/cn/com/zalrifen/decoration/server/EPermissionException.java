package cn.com.zalrifen.decoration.server;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.zalrifen.decoration.MyApplication;

/**
 * 当安全软件拒绝了某些请求时所抛出的异常。
 */
public class EPermissionException extends Exception {
	private static final long serialVersionUID = 4701442463831271675L;

	public EPermissionException(final String detailMessage) {
		super(detailMessage);
		// Toast needs a Looper, so it is shown from the main thread's, and the constructor returns
		// at once on any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.myApp, "安全软件拒绝了的"+detailMessage+"请求，请关闭安全软件或者在安全中将本应用设置为”信任应用“,否则本应用的"+detailMessage+"将不可用.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
