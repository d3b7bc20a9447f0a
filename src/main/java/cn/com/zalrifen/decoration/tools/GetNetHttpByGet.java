package cn.com.zalrifen.decoration.tools;

import android.util.Log;

import cn.com.zalrifen.utils.ELog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求处理类
 * */
public class GetNetHttpByGet {
	/**
	 * These are fields rather than locals so that finally can close them. Each call overwrites
	 * them, so concurrent calls must not share one instance.
	 */
	InputStream is;
	HttpURLConnection conn;

	/** 只受外部网络（网络权限）和本机网络的影响 */
	public String getNet(String path) {
		try {
			// 在控制台输出传入的参数（即json数据地址）
			ELog.i("net_send", path);
			// 判断网络地址是否为空
			if (path == null) {
				return null;
			}
			// JSON网络数据格式传输和返回
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);// 请求连接时间
			conn.setReadTimeout(10000);// 读取时间
			conn.connect();
			Log.i("net_recive", "lenght=" + conn.getContentLength());
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();

				// The buffer is sized from Content-Length. One read may return fewer bytes, so the
				// loop continues until that many have arrived. For example, length 1000 with reads
				// of 600 and 400 leaves needLength 0 and offset 1000. Without a length (-1, e.g. a
				// chunked reply) the buffer doubles each time it fills, until the stream ends.
				int length = conn.getContentLength();
				byte[] b = new byte[length < 0 ? 1024 : length];
				int needLength = b.length;
				int offset = 0;// 偏移量
				int nowLength = 0;// 本次读取到的byte数
				while (needLength > 0) {
					nowLength = is.read(b, offset, needLength);
					ELog.i("net_recive", "nowLength=" + nowLength);
					// If the stream ends early, only the bytes that arrived go into the string.
					if (nowLength == -1) {
						break;
					}
					needLength = needLength - nowLength;
					offset = offset + nowLength;
					Log.i("net_recive", "nowLength=" + nowLength
							+ ",needLength=" + needLength + ",offset=" + offset);
					if (length < 0 && needLength == 0) {
						b = Arrays.copyOf(b, b.length * 2);
						needLength = b.length - offset;
					}
				}
				String s = new String(b, 0, offset, "UTF-8");
				ELog.i("net_recive", "s=" + s);
				return s;
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;

	}

	/** 来自互联网的所有转换 */
	public static String[] getResult(String[] keys, String json) {
		String[] result = new String[keys.length];
		try {
			JSONObject jo = new JSONObject(json);
			for (int i = 0; i < keys.length; i++) {
				// A non-string value makes the cast fail. It is then read with getInt and stored
				// as text, so 5 becomes "5".
				try {
					result[i] = (String) jo.get(keys[i]);
				} catch (ClassCastException e) {
					e.printStackTrace();
					result[i] = "" + jo.getInt(keys[i]);
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();

		}
		return null;
	}

	/** 来自互联网的所有转换 */
	public static ArrayList<int[]> getResultInt(String[] keys, String json) {
		ArrayList<int[]> cList = new ArrayList<int[]>();
		// Splits joined objects at each closing brace, puts the brace back and drops a leading
		// comma. {"a":1},{"a":2} becomes {"a":1} and {"a":2}. A missing key makes the whole result
		// null.
		String parts[] = json.split("\\}");

		try {

			for (int i = 0; i < parts.length; i++) {
				int result[] = new int[keys.length];
				if (parts[i].startsWith(",")) {
					parts[i] = parts[i].substring(1);
				}
				JSONObject jo = new JSONObject(parts[i] + "}");

				for (int j = 0; j < result.length; j++) {

					result[j] = jo.getInt(keys[j]);
				}
				cList.add(result);
			}
			return cList;
		} catch (JSONException e) {
			try {
				throw e;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
}
