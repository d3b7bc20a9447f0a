// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the Weibo client's answer (errCode 0 ok, 1 cancel, 2 fail).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg, transaction;
}
