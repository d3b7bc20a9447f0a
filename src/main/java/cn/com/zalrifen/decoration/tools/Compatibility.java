/*
 * Turns a value's string form into an int, float or boolean. It returns a fallback (-100 for
 * numbers, false for boolean) when the text is "null", empty or fails to parse.
 */
package cn.com.zalrifen.decoration.tools;

/**
 * 兼容性的解决方案（如：返回"null"，
 * 有的机子能转化值有的不能转化，这时就用方法） 数据转化方法都失败也返回个错误的值
 * 返回的错误值要是失败就返回-100，好在之前各个解析类判断错误值（-100）
 * */
public class Compatibility {

	/** 解析json数据时，各种类型，不同型号手机转化的兼容性 */
	public static int compatibility_INT(Object str) {
		 
		int value = -100;
		// The argument must not be null, because toString() is called on it directly.
		if (str.toString() != null && !str.toString().equals("null")
				&& !str.toString().equals(""))
			try {
				// For example, "12" gives 12, while "12.5" throws NumberFormatException, which is
				// caught so -100 is returned.
				value = Integer.parseInt(str.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return value;
	}

	public static float compatibility_Float(Object str) {
		float value = -100;
		if (str.toString() != null && !str.toString().equals("null")
				&& !str.toString().equals(""))
			try {
				value = Float.parseFloat(str.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return value;
	}

	public static boolean compatibility_boolean(Object str) {
		boolean value = false;
		if (str.toString() != null && !str.toString().equals("null")
				&& !str.toString().equals(""))
			try {
				// parseBoolean never throws: only "true", in any letter case, yields true.
				value = Boolean.parseBoolean(str.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return value;
	}

}
