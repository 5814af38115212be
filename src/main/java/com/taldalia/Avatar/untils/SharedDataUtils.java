/*
 * Reads and writes single values in one private SharedPreferences file named by PREF_NAME, opening
 * it again on each call. Getters without a default return an empty string or 0 for a missing key.
 * Every writer stages one value and saves it with apply, so the call returns before the value
 * reaches disk, while later reads in this process already see it.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedDataUtils {
	/**
	 * Changing this name points every method at a different file, so values saved under the old
	 * name would no longer be read.
	 */
	private static final String PREF_NAME = "AppSharedData";
	/**
	 * Keys for callers to use; the methods here accept any key string, not only these.
	 */
	public static final String KEY_FIRST = "first";
	public static final String KEY_MAKE ="make";
	public static final String KEY_NOTIFY ="notify";
	public static final String KEY_COUNT_T ="count_t";
	public static final String KEY_COUNT_M ="count_m";
	public static final String KEY_COUNT_S ="count_s";
	private static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit();
	}

	/**
	 * A missing key reads as an empty string.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.apply();
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, value);
		editor.apply();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * A missing key reads as 0, so a stored 0 cannot be told apart from a key never set;
	 * getIntOrDefault allows a distinct default.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static String getStringOrDefault(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * Saves with apply, the same way putInt does, so it also returns before the write reaches
	 * disk.
	 */
	public static void putIntCommitted(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * Saves with apply, the same way putLong does.
	 */
	public static void putLongCommitted(Context context, String key, long value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, value);
		editor.apply();
	}

	public static int getIntOrDefault(Context context, String key,
			int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public static long getLongOrDefault(Context context, String key,
			long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
}
