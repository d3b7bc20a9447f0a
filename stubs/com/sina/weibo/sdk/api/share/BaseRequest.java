// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; a request to the Weibo client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
