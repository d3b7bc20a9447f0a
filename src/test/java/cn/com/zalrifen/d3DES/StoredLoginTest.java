/*
 * Checks that a string survives being stored the way login details are. It is 3DES-encrypted with
 * UtilsD3DES, written as hex by UtilsByteToHex, then read back and decrypted. Every sample must
 * come back equal, including when the hex is upper-cased.
 */
package cn.com.zalrifen.d3DES;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.zalrifen.decoration.tools.UtilsByteToHex;

import org.junit.Test;

/** 登录名和密码按 LoginActivity 的方式存成 3DES 的十六进制，再原样读回 */
public class StoredLoginTest {

	@Test
	public void storedLoginComesBackWhole() {
		// The samples cover plain ASCII, non-ASCII text with spaces, and a value over twenty bytes
		// long, so more than one cipher block is used.
		for (String s : new String[] { "admin", "张工-Site 3", "p@ss word 1234567890!" }) {
			// getBytes and new String both use the platform default charset, so the round trip
			// holds only while both sides share it.
			String stored = UtilsByteToHex.bytesToHexString(UtilsD3DES.d3DESEncrypt(s.getBytes()));
			// The stored hex must not contain the plain bytes' hex, so the stored value is not the
			// plain text merely re-encoded.
			assertFalse(stored.contains(UtilsByteToHex.bytesToHexString(s.getBytes())));
			assertEquals(s, new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex.hexStringToBytes(stored))));
			// hexStringToBytes must accept upper-case digits as well as the case bytesToHexString
			// writes.
			assertEquals(s, new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex.hexStringToBytes(stored.toUpperCase()))));
		}
	}
}
