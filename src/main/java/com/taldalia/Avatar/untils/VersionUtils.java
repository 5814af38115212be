/*
 * Stores one version-name string per package in a private preference file and reads it back,
 * reaching the file through the application instance.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldalia.Avatar.MyApp;

/**
 * Remembers, per package, the version name of the APK a copy was built from, so a copy is rebuilt
 * when the host app changes version. Never returns null: an unknown package gives "".
 */
public class VersionUtils {
	private static final String PREF_NAME = "PluginVersion";

	private static SharedPreferences getPrefs() {
		return MyApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void recordVersion(String pkg, String versionName) {
		// commit writes synchronously, so the value is saved before the method returns; a null
		// version is stored as the empty string.
		getPrefs().edit().putString(pkg, versionName == null ? "" : versionName).commit();
	}

	public static String getPluginVersionName(String pkg) {
		// A package that was never recorded falls back to the default value.
		String versionName = getPrefs().getString(pkg, "");
		return versionName == null ? "" : versionName;
	}
}
