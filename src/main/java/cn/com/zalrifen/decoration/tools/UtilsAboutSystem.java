/*
 * Reads system identifiers: the app's version name and a device identifier. The identifier is
 * cached in the "loginNamePassword" preferences file through `UtilsSPWriteRead`.
 */
package cn.com.zalrifen.decoration.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class UtilsAboutSystem {
    public static String getVersionName(Context context) {
        PackageManager pg = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pg.getPackageInfo(context.getPackageName(),0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, giving an empty version name.
        return "";
    }
    public static String getImei(Context context){
        String addr;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi == null ? null : wifi.getConnectionInfo();
        // The Wi-Fi MAC address is preferred and written to the cache raw, before the null
        // fallback and colon removal. For example, "AA:BB:CC:DD:EE:FF" is stored as is and
        // returned as "AABBCCDDEEFF".
        if (winfo != null) {
            addr = winfo.getMacAddress();
            UtilsSPWriteRead.wirteInfoToSP(context, "loginNamePassword","addr",addr,UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
            if (addr == null)
                addr = "00:00:00:00:00:00";
            addr = addr.replace(":", "");
        } else {
            // Without Wi-Fi info, a previously cached value is reused. Note that a cached MAC
            // keeps its colons, unlike the branch above.
            addr = (String) UtilsSPWriteRead.readInfoFromSP(context,"loginNamePassword","addr", UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
            if (addr == null || addr.equals("")) {
                // When nothing is cached, the telephony device id is used. Any exception,
                // including a missing permission, falls back to a fixed placeholder, and the
                // result is cached for later calls.
                try {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    addr = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                    addr = "000000000000";
                }
                UtilsSPWriteRead.wirteInfoToSP(context, "loginNamePassword", "addr", addr, UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
            }
        }
        return addr;
    }
}
