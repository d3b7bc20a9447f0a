/*
 * Holds the app's constant strings: a social login app key, redirect URL and permission scope, the
 * app download link, a SharedPreferences name, the poster folder on external storage, login web
 * service paths, request templates and the JSON key names of the login reply, server host bases
 * and API path segments. Five hosts are read from JVM system properties, with a built-in default
 * when the property is unset. NOTICE_MAXID is not final, so it can be reassigned at run time.
 */
package cn.com.zalrifen.decoration.server;

import android.os.Environment;

public class Const {
	// 应用的APP_KEY和REDIRECT_URL
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String REDIRECT_URL = "http://open.weibo.com/apps/YOUR_APP_KEY/info/advanced";
	// 新浪微博应用的权限
	public static final String SCOPE =
			"email,"
					+ "direct_messages_read,"
					+ "direct_messages_write,"
					+ "friendships_groups_read,"
					+ "friendships_groups_write,"
					+ "statuses_to_me_read,"
					+ "follow_app_official_microblog,"
			        + "invitation_write";

	public static final String downLoadNewAppStr = "http://www.app-download.example/download/app.apk";

	// SharedPreference internal storage.
	public static final String SP_LOGIN_NAME_PASSWROD = "loginNamePassword";

	/**
	 * Computed once when the class loads; the trailing slash lets file names be appended directly.
	 */
	public static final String SAVE_POST_PIC = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ZhuangXiu/";// SD卡存放海报图片路径
	

	// LoginService (WebService)
	public static String HOST_VIEDO_WS="http://m.video-host.example";	
	
	public static final String LOGIN_URL_WS = "ClientLogin";
	/**
	 * A String.format template with positional arguments: format(LOGIN_REQ_WS, "a", "b") gives
	 * "Username=a&Password=b"; the values are not URL-encoded here.
	 */
	public static final String LOGIN_REQ_WS = "Username=%1$s&Password=%2$s";
	// Response Json
	public static final String LOGIN_RSP_RESULT = "ResultCode";
	public static final String LOGIN_RSP_MESSAGE = "Message";
	public static final String LOGIN_RSP_DEV = "Devices";
	public static final String LOGIN_RSP_DEV_ID = "ID";
	public static final String LOGIN_RSP_DEV_CANTALK = "CanTalk";
	public static final String LOGIN_RSP_DEV_TIME = "ExpirationTime";
	public static final String LOGIN_RSP_DEV_NAME = "Name";
	public static final String LOGIN_RSP_DEV_CODE = "Code";
	public static final String LOGIN_RSP_DEV_ACODE = "ACode";
	public static final String LOGIN_RSP_DEV_BANDWIDTH= "BandWidth";
	public static final String LOGIN_RSP_DEV_STORE= "Store";
	public static final String LOGIN_RSP_CHANNELS = "Channels";
	/**
	 * Has the same value as LOGIN_RSP_DEV_ID.
	 */
	public static final String LOGIN_RSP_CNL_ID = "ID";
	public static final String LOGIN_RSP_CNL_NAME = "Name";
	public static final String LOGIN_RSP_CNL_PORT = "ChannelPort";
	public static final String LOGIN_RSP_CNL_PTZ = "HasPTZ";
	public static final String LOGIN_RSP_CNL_AUDIO = "HasAudio";
	public static final String LOGIN_RSP_SRV_IP = "ServerIP";
	public static final String LOGIN_RSP_SRV_PORT = "ServerPort";
	public static final String LOGIN_RSP_DEV_PX = "Px";
	public static final String LOGIN_RSP_DEV_PY = "Py";
	public static final String LOGIN_RSP_DEV_Z = "";
	public static final String ALL_LOGINTHISDEVICE = "AllLogin.db";
	
	public static final String LOGIN_URL_SWS = "ClientLogIn";// 用户登录
	/**
	 * Same pattern as LOGIN_REQ_WS: the first argument is the mobile number and the second the
	 * account password.
	 */
	public static final String LOGIN_REQ_SWS = "Mobile=%1$s&AccountPassword=%2$s";

	/**
	 * Read once when the class loads, so a system property set later does not change these values.
	 */
	public static final String HOSTIP_WS = System.getProperty("app.api.url", "http://203.0.113.10:9000");
	public static final String HOSTIP_WS1 = System.getProperty("app.api1.url", "http://203.0.113.1:9000");
	public static final String HOST_SIGNIN = System.getProperty("app.signin.url", "http://203.0.113.10");
	public static final String HOST_DECODE = System.getProperty("app.decode.url", "http://api.example");
	public static final String HOST_DEVICE_LAN = System.getProperty("app.devicelan.ip", "192.168.1.1");// 设备热点IP,端口8080

	
	/**
	 * Path segments carry leading and trailing slashes so they can be placed between a host base
	 * and an endpoint name.
	 */
	public static final String url_="/schoolAPI/";
	public static final String API="/Api/";
	public static final String API_NOTICE="NoticeApi";
	public static final String C_API="/CompanyApi/";
	public static final String I_API="/ItemApi/";//项目接口
	public static  String NOTICE_MAXID="Max_PostID";
	public static final String VERIFYUSERNAME="VerifyUsername";
	public static final String VERIFYPASSWORD="VerifyPassword";
}
