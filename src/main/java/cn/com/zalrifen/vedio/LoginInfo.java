/*
 * Result of parsing a device list: the server's result code and message, plus the devices, which
 * start as an empty vector.
 */
package cn.com.zalrifen.vedio;

import java.util.Vector;

/** 设备列表的登录结果: result 为服务器的 ResultCode */
public class LoginInfo {
	public String result;
	public String message;
	public Vector<DeviceInfo> devices = new Vector<DeviceInfo>();

	public LoginInfo() {
	}

	@Override
	public String toString() {
		return "LoginInfo[result=" + result + ", message=" + message + ", devices=" + devices + "]";
	}
}
