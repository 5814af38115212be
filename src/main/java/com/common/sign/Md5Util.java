/*
 * Computes a lowercase hex MD5 digest of a trimmed, UTF-8 encoded string. SignUtil uses it as the
 * hashing step of its signing chain. A null input or a digest failure is printed and yields null.
 */
package com.common.sign;

import java.security.MessageDigest;

public class Md5Util {


	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteToHex(byte b) {
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		// Each byte becomes two hex digits: the high nibble, then the low one. For example, 60
		// gives d1 = 3 and d2 = 12, producing "3c".
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}


	public static String md5(String plainText) {
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = plainText.trim();
			resultString = bytesToHex(md.digest(resultString.getBytes( "UTF-8" )));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}


	private static String bytesToHex(byte bytes[]) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(byteToHex(b));
		}
		return sb.toString();
	}


}
