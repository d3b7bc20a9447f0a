// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; a single-item message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
