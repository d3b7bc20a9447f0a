/*
 * Turns the device-list JSON into LoginInfo with DeviceInfo and ChannelInfo records, and compares
 * minute-precision time strings. Both getLoginInfo overloads share parse. The string form returns
 * null unless the result code is 200. The Response form always returns an object, whose result
 * carries the HTTP code when the request or the parse failed.
 */
package cn.com.zalrifen.vedio.utils;

import cn.com.zalrifen.decoration.server.Const;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.vedio.DeviceInfo;
import cn.com.zalrifen.vedio.LoginInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 视频库的公用方法 */
public class CommonFunc {

	/** 解析设备列表 (ResultCode 与 Devices 的 JSON); 失败或 ResultCode 不是 200 时为 null */
	public static LoginInfo getLoginInfo(String json) {
		LoginInfo info = parse(json);
		// Null for unparsable JSON or for any other code, so callers test a single value.
		return info != null && "200".equals(info.result) ? info : null;
	}

	/** 解析示例登录 ClientSignin 的应答; result 为 ResultCode, 网络失败时为 HTTP 状态码 */
	public static LoginInfo getLoginInfo(Response res) {
		// Only a 200 response body is parsed. On any other HTTP code, or on -1 from a failed
		// connection, the fallback below records that code. A parsed body keeps its own
		// ResultCode, which may differ from 200.
		LoginInfo info = res.getCode() == 200 ? parse(res.getResult()) : null;
		if (info == null) {
			info = new LoginInfo();
			info.result = String.valueOf(res.getCode());
		}
		return info;
	}

	private static LoginInfo parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			LoginInfo info = new LoginInfo();
			// Missing keys give the opt methods' defaults instead of an exception; optBoolean
			// gives false and optInt gives 0.
			info.result = jo.optString(Const.LOGIN_RSP_RESULT);
			info.message = jo.optString(Const.LOGIN_RSP_MESSAGE);
			JSONArray devs = jo.optJSONArray(Const.LOGIN_RSP_DEV);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A missing Devices array leaves devices empty instead of failing the parse.
			for (int i = 0; devs != null && i < devs.length(); i++) {
				// getJSONObject throws JSONException when an entry is not an object, which fails
				// the whole parse and returns null.
				JSONObject d = devs.getJSONObject(i);
				DeviceInfo dev = new DeviceInfo();
				dev.id = d.optString(Const.LOGIN_RSP_DEV_ID);
				dev.name = d.optString(Const.LOGIN_RSP_DEV_NAME);
				dev.code = d.optString(Const.LOGIN_RSP_DEV_CODE);
				dev.acode = d.optString(Const.LOGIN_RSP_DEV_ACODE);
				dev.canTalk = d.optBoolean(Const.LOGIN_RSP_DEV_CANTALK);
				try {
					// An expiration time that does not parse as yyyy-MM-dd HH:mm:ss leaves the
					// field null without failing the device.
					dev.expirationTime = format.parse(d.optString(Const.LOGIN_RSP_DEV_TIME));
				} catch (ParseException e) {
					dev.expirationTime = null;
				}
				dev.bandWidth = d.optInt(Const.LOGIN_RSP_DEV_BANDWIDTH);
				dev.store = d.optInt(Const.LOGIN_RSP_DEV_STORE);
				dev.ip = d.optString(Const.LOGIN_RSP_SRV_IP);
				dev.port = d.optString(Const.LOGIN_RSP_SRV_PORT);
				// These keys are literal strings rather than Const entries.
				dev.RSIP = d.optString("RSIP");
				dev.RSPort = d.optString("RSPort");
				dev.ASip = d.optString("ASIP");
				dev.ASport = d.optString("ASPort");
				dev.LanIP = d.optString("LanIP");
				dev.px = d.optString(Const.LOGIN_RSP_DEV_PX);
				dev.py = d.optString(Const.LOGIN_RSP_DEV_PY);
				dev.groupID = d.optString("GroupID");
				dev.deciveType = d.optString("DeviceType");
				dev.hasAlarm = d.optBoolean("HasAlarm");
				dev.MemberGroupIDs = d.optString("MemberGroupIDs");
				JSONArray chs = d.optJSONArray(Const.LOGIN_RSP_CHANNELS);
				for (int j = 0; chs != null && j < chs.length(); j++) {
					JSONObject c = chs.getJSONObject(j);
					DeviceInfo.ChannelInfo ch = new DeviceInfo.ChannelInfo();
					ch.id = c.optString(Const.LOGIN_RSP_CNL_ID);
					ch.name = c.optString(Const.LOGIN_RSP_CNL_NAME);
					ch.channelport = c.optString(Const.LOGIN_RSP_CNL_PORT);
					ch.hasPTZ = c.optBoolean(Const.LOGIN_RSP_CNL_PTZ);
					ch.hasAudio = c.optBoolean(Const.LOGIN_RSP_CNL_AUDIO);
					ch.thumbsName = c.optString("ThumbsName");
					// Channels are appended in JSON order, so their positions are the channel
					// indexes used elsewhere.
					dev.channels.add(ch);
				}
				info.devices.add(dev);
			}
			return info;
		} catch (JSONException e) {
			ELog.e("CommonFunc", "getLoginInfo: " + e);
			return null;
		}
	}

	/** 比较两个时间 (yyyy-MM-dd HH:mm, 多余的秒忽略): a 晚于 b 为 1, 早于为 -1, 相同或无法解析为 0 */
	public static int compare_date(String a, String b) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Both strings are parsed to the minute. parse ignores trailing text, so 10:05:59 and
			// 10:05:00 compare equal. signum turns compareTo's result into -1, 0 or 1.
			return Integer.signum(format.parse(a).compareTo(format.parse(b)));
		} catch (ParseException e) {
			// Unparsable input gives 0, the same result as equal times.
			return 0;
		}
	}
}
