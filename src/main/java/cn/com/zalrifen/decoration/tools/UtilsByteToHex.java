/*
 * Converts between byte arrays and hex text, two digits per byte. For a non-empty array the two
 * methods round-trip, since lowercase output parses back after upper-casing.
 */
package cn.com.zalrifen.decoration.tools;

/**
 * 字节数组与十六进制字符串互转
 */
public class UtilsByteToHex {

	/** {0x1a, 0x02} 得到 "1a02"；null 或空数组返回 null */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			// Masking with 0xFF stops sign extension, so byte -1 prints as ff and not ffffffff. A
			// value below 16, such as 0x05, yields "5" and gets a leading zero below.
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() < 2) {
				sb.append('0');
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/** 不区分大小写，"1A02" 得到 {0x1a, 0x02}；null 或空串返回 null */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			// The first digit of each pair is shifted left four bits and ORed with the second:
			// "1A" gives 1<<4 | 10 = 26.
			d[i] = (byte) (Character.digit(hexString.charAt(2 * i), 16) << 4 | Character
					.digit(hexString.charAt(2 * i + 1), 16));
		}
		return d;
	}
}
