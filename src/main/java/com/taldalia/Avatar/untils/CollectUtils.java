/*
 * Sends analytics events through MobclickAgent using the application context. The daily event
 * stores its last send time in a long pref, so the once-a-day limit still holds after a restart.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics, handed on to Umeng's MobclickAgent.
 */
public class CollectUtils {
	private static final String KEY_LAST_TELL = "TellSystemTime";
	private static final long TELL_PERIOD = 24L * 60 * 60 * 1000;

	/**
	 * Sends the "active" event at most once a day; called from every main screen's onResume.
	 */
	public static void tellSystemIfNeed(Context context) {
		Context app = context.getApplicationContext();
		long now = System.currentTimeMillis();
		long last = SharedDataUtils.getLongOrDefault(app, KEY_LAST_TELL, 0L);
		// Example: on the first run last is 0, so the event is sent. If the event went out at
		// 10:00 and the app resumes at 09:59 the next day, 86,340,000 ms is less than 86,400,000
		// ms and the event is skipped. If the clock is set back, the difference is negative and
		// nothing is sent until a full day has passed after last.
		if (now - last >= TELL_PERIOD) {
			// The time is stored before the event is sent.
			SharedDataUtils.putLong(app, KEY_LAST_TELL, now);
			MobclickAgent.onEvent(app, "app_active", app.getPackageName());
		}
	}

	/**
	 * Records one launch of a copy. appName may be null, then the package name stands for it.
	 */
	public static void saveOpenOnce(Context context, String appName, String pkgName, int userId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", appName == null ? pkgName : appName);
		map.put("package", pkgName);
		map.put("user", String.valueOf(userId));
		MobclickAgent.onEvent(context.getApplicationContext(), "open_clone", map);
	}
}
