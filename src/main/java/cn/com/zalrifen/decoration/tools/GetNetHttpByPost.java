/*
 * Sends HTTP POST requests over HttpURLConnection. The public methods only choose the content type
 * and how the body is written. post opens the connection through open, lets a Body lambda write to
 * its stream, and read then checks for status 200 and collects the UTF-8 reply. Multipart bodies
 * are built by hand with writeField and writeFileHead, framed by BOUNDARY, which must match the
 * boundary named in the Content-Type header. An IOException is printed and becomes null, the same
 * result as a non-200 status.
 */
package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.utils.ELog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * POST 请求：表单提交和 multipart/form-data 文件上传；返回应答正文（UTF-8），非 200 或出错时返回 null
 */
public class GetNetHttpByPost {
	private static final String BOUNDARY = "----ZalrifenFormBoundary7MA4YWxk";
	private static final String LINE_END = "\r\n";

	/** 以 application/x-www-form-urlencoded 提交 body（已编码好的 key=value） */
	public String getByPost(String path, String body) {
		ELog.i("net_send", path);
		// The body is sent as its UTF-8 bytes exactly as given; no keys or values are encoded
		// here.
		return post(path, "application/x-www-form-urlencoded", out -> out.write(body.getBytes("UTF-8")));
	}

	/**
	 * 上传多个文件
	 * @param params 不使用（调用方均传 null）
	 * @param fileKey 不使用（调用方均传 null），文件字段名为 "file"
	 */
	public static String uploadFile(ArrayList<File> files, String requestURL,
			Map<String, String> params, String fileKey) {
		return post(requestURL, "multipart/form-data; boundary=" + BOUNDARY, out -> {
			// Each file becomes its own part named file, copied in 4096-byte chunks and closed by
			// a CRLF before the next boundary. The closing boundary with its trailing -- ends the
			// body, and an empty list sends only that closing boundary.
			for (File file : files) {
				writeFileHead(out, "file", file.getName());
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
		});
	}

	/**
	 * 上传文件的一段：字段 StartLocation 为这段在文件中的起始位置，文件字段 "file" 带 len 字节
	 */
	public static String uploadFile(String fileName, byte[] buffer, int len,
			String requestURL, int startLocation) {
		// The StartLocation part comes before the file part, and only the first len bytes of
		// buffer are sent; len 1024 with an 8192-byte buffer sends one kilobyte.
		return post(requestURL, "multipart/form-data; boundary=" + BOUNDARY, out -> {
			writeField(out, "StartLocation", startLocation + "");
			writeFileHead(out, "file", fileName);
			out.write(buffer, 0, len);
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
		});
	}

	/** 写出请求正文 */
	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	/** POST 到 path，正文由 body 写出；返回应答正文，非 200 或出错时为 null */
	private static String post(String path, String contentType, Body body) {
		HttpURLConnection conn = null;
		try {
			conn = open(path, contentType);
			// The request body is written to this stream, and the request finishes when read asks
			// for the response code.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			body.write(out);
			out.flush();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs after both success and failure, so the connection is finished when
			// this method returns.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String path, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setRequestMethod("POST");
		// Allows 5 s to connect and 30 s between reads; a timeout throws an IOException, which
		// post turns into null.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		// Output must be enabled before getOutputStream can be used; with caching off, every call
		// reaches the server.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		// A blank line separates the part headers from the value. The value is written as UTF-8,
		// but writeBytes keeps only the low byte of each char, so field names must be ASCII.
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
		out.write(value.getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	private static void writeFileHead(DataOutputStream out, String name, String fileName) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		// This header goes through getBytes, so a non-ASCII file name is sent as UTF-8 instead of
		// being cut to low bytes by writeBytes.
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"" + LINE_END).getBytes("UTF-8"));
		out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		ELog.i("net_recive", "code=" + code);
		// Any other status, including other 2xx codes, returns null without reading the body.
		if (code != 200) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = is.read(b)) != -1) {
			bos.write(b, 0, len);
		}
		is.close();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		String s = bos.toString("UTF-8");
		ELog.i("net_recive", "s=" + s);
		return s;
	}
}
