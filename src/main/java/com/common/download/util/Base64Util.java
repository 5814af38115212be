/*
 * Wraps android.util.Base64 with NO_WRAP both ways; decode throws IllegalArgumentException on
 * malformed input.
 */
package com.common.download.util;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class Base64Util {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
