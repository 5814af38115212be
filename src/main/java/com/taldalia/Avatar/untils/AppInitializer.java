/*
 * Does the analytics setup behind a static flag, so only the first call in a process has any
 * effect.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;

import com.taldalia.Avatar.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * First step of the main page: sets up Umeng once per process. Crashes are left to MyApp's own
 * handler, so Umeng does not catch them.
 */
public class AppInitializer {
	private static boolean done = false;

	public static void setup(Context context) {
		if (done) {
			return;
		}
		done = true;
		// Analytics debug logging follows the app's debug setting.
		MobclickAgent.setDebugMode(AppConfig.isDebugMode());
		MobclickAgent.setCatchUncaughtExceptions(false);
	}
}
