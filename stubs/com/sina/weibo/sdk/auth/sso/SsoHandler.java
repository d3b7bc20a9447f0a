// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; SSO sign-in grants a 30-day token for the app's key at once, through the listener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", Utility.generateGUID());
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		values.putString("uid", "1");
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}
}
