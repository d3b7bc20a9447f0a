/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 digest bytes as 32 lowercase hex
 * characters.
 */
package cn.com.zalrifen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
	public static String getMD5(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// Masking with 0xFF gives a value from 0 to 255, so a byte of -1 prints as ff.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
