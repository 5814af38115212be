/*
 * Sends one analytics event describing the device and the app version. Also builds the addresses
 * of the FAQ, privacy and conditions pages from a single host constant.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the device to Umeng's MobclickAgent, and names the app's web pages on
 * its server host.
 */
public class SystemReporter {
	private static final String PAGE_HOST = "https://www.payservice.example";

	public static void report(Context context) {
		// Event attributes are the brand, the model, the SDK level as text and this app's version
		// name.
		Map<String, String> map = new HashMap<String, String>();
		map.put("brand", Build.BRAND);
		map.put("model", Build.MODEL);
		map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		map.put("version", PackageUtils.getAppVersionName(context));
		// The application context is passed rather than the caller's, which may be an activity.
		MobclickAgent.onEvent(context.getApplicationContext(), "system_info", map);
	}

	/**
	 * Each page address is the host plus a fixed path, so changing PAGE_HOST moves all three pages
	 * together.
	 */
	public static String getFaqUrl() {
		return PAGE_HOST + "/html/faq.html";
	}

	public static String getPrivacyUrl() {
		return PAGE_HOST + "/html/privacy.html";
	}

	public static String getConditionsUrl() {
		return PAGE_HOST + "/html/conditions.html";
	}
}
