/*
 * Turns an object's text into an int, float or boolean, and falls back to a fixed default (-100,
 * -100 or false) when the text is the word "null", is empty, or fails to parse.
 */
package cn.com.zalrifen.utils;

/**
 * @Description: 这是一个兼容类
 */
public class Compatibility {
	/**
	 * 获得整型的返回值
	 * 
	 * @param object
	 * @return
	 */
	public static int compatibility_INT(Object object) {
		// -100 comes back both for the "null" or empty text and when parsing throws. For example,
		// "12" gives 12, and "abc" prints a stack trace and gives -100.
		int result = -100;
		if (object.toString() != null && !object.toString().equals("null")
				&& !object.toString().equals("")) {

			try {
				result = Integer.parseInt(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获得浮点型的返回值
	 * 
	 * @param object
	 * @return
	 */
	public static float compatibility_Float(Object object) {
		float result = -100;
		if (object.toString() != null && !object.toString().equals("null")
				&& !object.toString().equals("")) {
			try {
				result =  Float.parseFloat(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获得布尔类型的返回值
	 * 
	 * @param object
	 * @return
	 */
	public static boolean compatibility_boolean(Object object) {
		boolean result = false;
		if (object.toString() != null && !object.toString().equals("null")
				&& !object.toString().equals("")) {
			try {
				// Boolean.parseBoolean ignores case and gives false for any text but "true", so
				// "TRUE" gives true and "yes" gives false.
				result =  Boolean.parseBoolean(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
