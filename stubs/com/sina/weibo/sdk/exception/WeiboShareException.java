// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the share environment's exception.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
}
