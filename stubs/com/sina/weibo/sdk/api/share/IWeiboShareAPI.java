// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean checkEnvironment(boolean bShowDownloadDialog) throws WeiboShareException;

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
