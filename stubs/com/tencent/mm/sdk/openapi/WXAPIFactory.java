// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing is not rebuilt; the handle keeps each sent request in WXAPIFactory.sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }
			public boolean registerApp(String id) { return true; }

			public boolean sendReq(SendMessageToWX.Req req) {
				synchronized (sent) {
					sent.add(req);
				}
				return true;
			}
		};
	}
}
