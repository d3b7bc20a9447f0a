// Stand-in for the QQ open SDK (com.tencent.tauth): sharing is not rebuilt; each share's parameters are kept in Tencent.shared
// (with "to" = "QQ" or "Qzone") and the listener is told it completed ({"ret":0}) on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
	public static final List<Bundle> shared = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("Qzone", params, listener);
	}

	private void share(String to, Bundle params, final IUiListener listener) {
		Bundle kept = new Bundle(params);
		kept.putString("to", to);
		synchronized (shared) {
			shared.add(kept);
		}
		new Handler(Looper.getMainLooper())
				.post(() -> listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0))));
	}
}
