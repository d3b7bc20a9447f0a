// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; its unchecked exception.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
