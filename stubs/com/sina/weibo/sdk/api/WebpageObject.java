// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; a shared web page.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify, title, description, actionUrl, defaultText;
	public Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
