// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): sharing is not rebuilt; the shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title, description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
