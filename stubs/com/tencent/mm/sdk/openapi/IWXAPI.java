// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing is not rebuilt; the API handle.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
