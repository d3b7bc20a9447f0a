/*
 * Performs one blocking form POST with a 5 s connect timeout and a 10 s read timeout, and keeps
 * the status code and body text for later reads. getCode and getResult mean something only after
 * httpRespose; before that the code is -1 and the result is null. The call blocks on the network,
 * so Android needs it off the main thread.
 */
package cn.com.zalrifen.vedio.utils;

import cn.com.zalrifen.utils.ELog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 一次表单 POST 请求及其应答 */
public class Response {
	private final String url;
	private int code = -1;
	private String result;

	public Response(String url, boolean isPost) {
		this.url = url;
	}

	/**
	 * @param params 表单 a=1&b=2
	 * @param userAgent 作为 User-Agent 发送 (可为 null)
	 */
	public void httpRespose(String params, String userAgent, String cookie, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
			// The body bytes are computed first so their exact length can be fixed; null params
			// send no body bytes.
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Fixed-length streaming sends the length up front and avoids buffering the body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			code = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream; either stream may be
			// null, which the loop treats as no body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while (in != null && (len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the server declared.
			result = buf.toString("UTF-8");
		} catch (IOException e) {
			ELog.e("Response", url + ": " + e);
			// Any I/O failure, a timeout included, sets the code to -1; result is left as it was.
			code = -1;
		} finally {
			// The connection is released on every path.
			if (conn != null) conn.disconnect();
		}
	}

	/** HTTP 状态码, 连接失败为 -1 */
	public int getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
