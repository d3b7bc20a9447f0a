/*
 * Builds a GET URL by adding each field as a path segment, then the key=value pairs joined by "&",
 * with each value URL-encoded.
 */
package cn.com.zalrifen.utils;

import java.net.URLEncoder;

/**
 * @description: 拼装http请求的URL
 * 
 * 
 */
public class UtilsCompleteNetUrl {
	/**
	 * @param url
	 * 
	 * @param fields
	 * 
	 * @param keys
	 * 
	 * @param values
	 * 
	 * @return 例如 https://203.0.113.10/Service/Method?
	 *         key1=value1&key2=value2
	 */
	public static String completeUrl(String url, String[] fields,
			String[] keys, String[] values) {
		String result = null;
		if (keys.length == values.length) {
			StringBuffer buffer = new StringBuffer(url);
			int i = 0;
			for (i = 0; i < fields.length; i++) {
				buffer.append("/").append(fields[i]);
			}
			buffer.append("?");
			for (i = 0; i < values.length; i++) {
				buffer.append(keys[i]).append("=")
						.append(URLEncoder.encode(values[i]));
				if (i != values.length - 1) {
					buffer.append("&");
				}
			}
			result = buffer.toString();
		} else {
			try {
				throw new IllegalAccessException("构造Url时参数异常，传入的keys与values的长度不一致");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return result;

	}
}
