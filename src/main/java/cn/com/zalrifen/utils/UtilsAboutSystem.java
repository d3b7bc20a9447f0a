/*
 * Reads package and device information from Android system services. getVersionName returns the
 * app's version name, or "" when the package lookup fails. getImei returns an identifier from the
 * Wi-Fi MAC when Wi-Fi connection info exists; otherwise it uses the telephony device id.
 */
package cn.com.zalrifen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * @description: 关于系统信息的 API
 * 
 * 
 */
public class UtilsAboutSystem {
	/**
	 * 获得应用程序的版本名称
	 * 
	 * @param context
	 *            上下文
	 * @return 版本名称，获取失败时返回空字符串
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		String result = "";
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			result = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @description 获取标识，这个标识可能是MAC地址，IMEI或者其他
	 */
	public static String getImei(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String m_szWLANMAC = null;
		// When connection info exists, the MAC path is taken even if the address itself is null. A
		// null is replaced by zeros, and the colons are removed, leaving twelve hex digits.
		WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
		if (wi != null) {
			m_szWLANMAC = wi.getMacAddress();
			if (m_szWLANMAC == null) {
				m_szWLANMAC = "00:00:00:00:00:00";
			}
			m_szWLANMAC = m_szWLANMAC.replace(":", "");
		} else {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				m_szWLANMAC = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the telephony lookup yields twelve zeros instead.
				m_szWLANMAC = "000000000000";
			}
		}
		return m_szWLANMAC;
	}

}
