// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the client-download listener.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
