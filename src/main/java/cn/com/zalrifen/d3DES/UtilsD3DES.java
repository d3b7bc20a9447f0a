/*
 * Encrypts and decrypts byte arrays with Triple DES (ECB mode, PKCS5 padding) under one fixed
 * class-level key. Both public methods go through doFinal, which returns null for null input or
 * any cipher failure instead of throwing.
 */
package cn.com.zalrifen.d3DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，用于本地保存的登录名和密码
 */
public class UtilsD3DES {
	/** 24 字节密钥 */
	private static final byte[] KEY = "zalrifen.decoration.3des".getBytes();

	public static byte[] d3DESEncrypt(byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	/** 数据损坏或密钥不符时返回 null */
	public static byte[] d3DESDecrypt(byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] doFinal(int mode, byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
