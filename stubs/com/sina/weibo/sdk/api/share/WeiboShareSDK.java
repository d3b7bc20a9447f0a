// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the share API keeps each request in
// WeiboShareSDK.sent and answers it with success, handed to the activity (an IWeiboHandler.Response) as the client's
// returning Intent would be.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
	public static final List<BaseRequest> sent = new ArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() { return true; }
			public boolean isWeiboAppInstalled() { return true; }
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {}
			public boolean checkEnvironment(boolean b) { return true; }
			public boolean isWeiboAppSupportAPI() { return true; }
			public int getWeiboAppSupportAPI() { return 10351; }

			public boolean sendRequest(BaseRequest request) {
				synchronized (sent) {
					sent.add(request);
				}
				final Intent back = new Intent().putExtra("_weibo_resp_errcode", 0)
						.putExtra("_weibo_transaction", request.transaction);
				if (context instanceof IWeiboHandler.Response)
					new Handler(Looper.getMainLooper())
							.post(() -> handleWeiboResponse(back, (IWeiboHandler.Response) context));
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode"))
					return false;
				BaseResponse r = new BaseResponse();
				r.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				r.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				r.transaction = intent.getStringExtra("_weibo_transaction");
				handler.onResponse(r);
				return true;
			}
		};
	}
}
