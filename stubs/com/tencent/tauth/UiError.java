// Stand-in for the QQ open SDK (com.tencent.tauth): sharing is not rebuilt; a share error.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage, errorDetail;
}
