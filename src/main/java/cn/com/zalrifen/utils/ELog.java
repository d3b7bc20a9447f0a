package cn.com.zalrifen.utils;

import android.util.Log;

public class ELog {
	/**
	 * Gates every method here; when false nothing is logged.
	 */
	private static boolean deBug = true;

	public static void setDeBug(boolean flag){
		deBug = flag;
	}
	/**
	 * @param Msg
	 * @description 以类的简单名称作为tag进行打印
	 */
	public static void i(Class<? extends Object> clazz, String Msg) {
		// The tag is the class's simple name.
		if (deBug) {
			// Android Log calls throw on a null message, so it is replaced with the text "null".
			if (Msg == null)
				Msg = "null";
			Log.e(clazz.getSimpleName(), Msg);
		}
	}

	/**
	 * @param Tag
	 * @param Msg
	 * @description 利用标签 tag进行打印
	 */
	public static void i(String Tag, String Msg) {
		if (deBug) {
			if (Msg == null)
				Msg = "null";
			Log.i(Tag, Msg);
		}
	}
	
	/**
	 * @param Tag
	 * @param Msg
	 * @description 利用标签tag进行打印错误信息
	 */
	public static void e(String Tag, String Msg) {
		if (deBug) {
			if (Msg == null)
				Msg = "null";
			Log.e(Tag, Msg);
		}
	}

	/**
	 * @param Tag
	 * @param Msg
	 * @description 利用标签tag进行打印警告信息
	 */
	public static void w(String Tag, String Msg) {
		if (deBug) {
			if (Msg == null)
				Msg = "null";
			Log.w(Tag, Msg);
		}
	}

	/**
	 * @param Tag
	 * @param Msg
	 * @description利用标签tag进行Debug
	 */
	public static void d(String Tag, String Msg) {
		if (deBug) {
			if (Msg == null)
				Msg = "null";
			Log.d(Tag, Msg);
		}
	}

	/**
	 * @param Tag
	 * @param Msg
	 * @param e
	 * @description利用标签tag打印错误信息及异常
	 */
	public static void e(String Tag, String Msg, Exception e) {
		if (deBug) {
			if (Msg == null)
				Msg = "null";
			Log.e(Tag, Msg, e);
		}
	}
}
