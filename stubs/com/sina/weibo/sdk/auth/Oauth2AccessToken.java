// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; the access token read from a sign-in Bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "", uid = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.token = values.getString("access_token", "");
		t.uid = values.getString("uid", "");
		String in = values.getString("expires_in");
		if (!TextUtils.isEmpty(in))
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(in) * 1000;
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public long getExpiresTime() { return expiresTime; }
	public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
}
