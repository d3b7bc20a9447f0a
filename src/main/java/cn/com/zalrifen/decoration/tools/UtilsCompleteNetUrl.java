/*
 * Builds web-service request URLs from the host constant, path segments and query parameters. The
 * one-argument overload adds the current user's verification credentials as the query.
 */
package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.decoration.MyApplication;

import java.net.URLEncoder;

public class UtilsCompleteNetUrl {

	public static String completeUrl(boolean needEncode, String[] fields,String[] keys, String[] values) {
		// Keys and values are paired by index, so differing lengths are rejected before any
		// building starts.
		if (keys.length!=values.length) {
			throw new RuntimeException();
		}
		StringBuffer url=new StringBuffer(cn.com.zalrifen.decoration.server.Const.HOSTIP_WS);
		for (int i = 0; i < fields.length; i++) {
			url.append("/").append(fields[i]);
		}
		url.append("?");
		for (int i = 0; i < values.length; i++) {
			// Only values are encoded, using the platform default charset. For example, fields
			// {"a","b"} with key "k" and value "x y" give host + "/a/b?k=x+y".
			url.append(keys[i]).append("=").append(URLEncoder.encode(values[i]));
			if (i!=values.length-1) {
				url.append("&");
			}
		}
		// When `needEncode` is true, the whole URL, including the host and the already encoded
		// values, is encoded once more.
		return needEncode?URLEncoder.encode(url.toString()):url.toString();
	}

	public static String completeUrl(String[] fields) {
		// Reads `MyApplication.user` at call time, so a user must be set before this overload is
		// used.
		return completeUrl(false, fields,new String[]{"VerifyUsername","VerifyPassword"}, new String[]{MyApplication.user.getVerifyUsername(),MyApplication.user.getVerifyPassword()});
	}


}
