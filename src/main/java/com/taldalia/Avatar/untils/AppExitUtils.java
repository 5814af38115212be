/*
 * Runs the app update flow. checkVersion does the request on a pooled thread and reports to a
 * PayCallback on the main thread. checkUpdate records the outcome in a pref and, on Wi-Fi, starts
 * a download unless the APK file is already present. isNewerVersion decides what counts as newer,
 * and installUpdate hands the downloaded file to DeviceUtils.installApk. setExitState only writes
 * its own pref.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.download.util.DownloadUtils;
import com.common.network.NetworkRequests;
import com.common.util.DeviceUtils;
import com.google.gson.Gson;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.data.DownLoadData;

import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Update check against the app's server, download and install of the new APK, and the exit state
 * pref. The check posts this app's package and version; the server answers its latest version, and
 * only a newer one counts as an update.
 */
public class AppExitUtils {
	private static final String VERSION_CHECK_URL = "https://www.payservice.example/fs_client_api/client/version/check";

	/** Pref: 1 when the last check found a newer version, 0 otherwise (read by AboutActivity). */
	public static final String KEY_UPDATE_INFO = "UpdateInfo";
	/**
	 * setExitState writes 1 or 0 here.
	 */
	public static final String KEY_EXIT_STATE = "ExitState";

	/**
	 * What the server says about its latest version. downloadUrl is where the APK is fetched from.
	 */
	public static class UpdateInfo {
		/**
		 * Gson fills these by JSON key. A missing versionName stays null, and isNewerVersion then
		 * treats the answer as no update.
		 */
		public String packageName;
		public String appName;
		public String title;
		public String content;
		public String versionName;
		public String downloadUrl;
	}

	/**
	 * Background check. Records the answer in pref "UpdateInfo"; on Wi-Fi a found update is
	 * downloaded at once, silently when quiet.
	 */
	public static void checkUpdate(final Context context, final boolean quiet) {
		LogUtil2.logDebug("UpdateUtils.startGetUpdateInfo quiet>>" + quiet);
		checkVersion(context, new PayCallback() {
			@Override
			public void onSuccess(Object result) {
				// Only a completed check writes this pref; onError leaves the previous value in
				// place.
				SharedDataUtils.putInt(context.getApplicationContext(), KEY_UPDATE_INFO, result == null ? 0 : 1);
				// Off Wi-Fi only the flag is stored and no download starts.
				if (result != null && DeviceUtils.isWifiConnected(context)) {
					UpdateInfo info = (UpdateInfo) result;
					DownLoadData data = AppConfig.getDownLoadData(info.downloadUrl, info.appName);
					// A file already at the download path is not fetched again.
					if (!isApkReady(context, data)) {
						downloadUpdate(context, data, quiet);
					}
				}
			}

			@Override
			public void onError(String error) {
				LogUtil2.logDebug("AppExitUtils checkUpdate onError>>" + error);
			}
		});
	}

	public static void setExitState(Context context, boolean exit) {
		SharedDataUtils.putInt(context, KEY_EXIT_STATE, exit ? 1 : 0);
	}

	public static boolean isApkReady(Context context, DownLoadData data) {
		File file = DownloadUtils.getFile(data);
		// Any non-empty file at the download path counts as ready.
		return file.exists() && file.length() > 0;
	}

	public static void installUpdate(Context context, DownLoadData data) {
		DeviceUtils.installApk(context, DownloadUtils.getFile(data));
	}

	public static void downloadUpdate(Context context, DownLoadData data, boolean silent) {
		data.setSilent(silent);
		DownloadUtils.startDownload(context, data, silent);
	}

	/**
	 * True when server is a higher dotted version than local, e.g. "1.1.4.0" over "1.1.3.9".
	 * Missing parts count as 0; a part that is not a number counts as 0.
	 */
	public static boolean isNewerVersion(String server, String local) {
		// A null server version is never newer. A null local version counts as all zeros, so
		// server "1.0" is newer and "0.0" is not.
		if (server == null) {
			return false;
		}
		String[] s = server.trim().split("\\.");
		String[] l = local == null ? new String[0] : local.trim().split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length ? toInt(s[i]) : 0;
			int b = i < l.length ? toInt(l[i]) : 0;
			if (a != b) {
				// The first differing part decides, and numerically: "1.10" against "1.9" compares
				// 10 with 9 and gives true.
				return a > b;
			}
		}
		// All parts are equal, e.g. "1.2" and "1.2.0", so there is no update.
		return false;
	}

	private static int toInt(String part) {
		try {
			// Example: in "1.2b" the part "2b" fails to parse and becomes 0, so "1.2b" against
			// "1.2" gives false.
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Same way as PayUtils: the post runs on a pooled thread that waits for the Volley answer, and
	 * the callback gets onSuccess(UpdateInfo) for a newer version, onSuccess(null) for none, or
	 * onError on the main thread.
	 */
	public static void checkVersion(final Context context, final PayCallback callback) {
		// THREAD_POOL_EXECUTOR is used so that this task, while it blocks on its latch, does not
		// hold up AsyncTasks that run on the default serial executor.
		new AsyncTask<Void, Void, Void>() {
			// Each listener counts down exactly once, so the background thread waits for exactly
			// one answer.
			final CountDownLatch latch = new CountDownLatch(1);
			// The listeners write these fields, and onPostExecute reads them only after the latch
			// has released the background thread.
			UpdateInfo result;
			boolean success = false;
			String errorMessage = null;

			@Override
			protected Void doInBackground(Void... params) {
				// The version is read once, so the request and the comparison in onResponse use
				// the same value.
				final String localVersion = PackageUtils.getAppVersionName(context);
				Map<String, String> map = new HashMap<String, String>();
				map.put("pkgName", context.getPackageName());
				map.put("versionName", localVersion);
				LogUtil2.logDebug("AppExitUtils checkVersion map>>" + map);
				NetworkRequests.postMap(context,
						VERSION_CHECK_URL,
						map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil2.logDebug("AppExitUtils checkVersion onResponse>>" + response);
							try {
								int code = response.getInt("code");
								// A non-zero code leaves success false, so the callback gets
								// onError with the server's msg.
								if (code != 0) {
									errorMessage = response.getString("msg");
								} else {
									// optJSONObject gives null when msg is missing or is not an
									// object; the check then succeeds with a null result, meaning
									// no update.
									JSONObject object = response.optJSONObject("msg");
									UpdateInfo info = object == null ? null
											: new Gson().fromJson(object.toString(), UpdateInfo.class);
									if (info != null && isNewerVersion(info.versionName, localVersion)) {
										result = info;
									}
									// Set even when the version is not newer: success with a null
									// result means no update.
									success = true;
								}
							} catch (Exception e) {
								// A missing or mistyped "code" also lands here, and success stays
								// false.
								LogUtil2.logDebug("AppExitUtils checkVersion onResponse Exception>>" + e);
								errorMessage = e.getMessage();
							}
							latch.countDown();
						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil2.logDebug("AppExitUtils checkVersion onErrorResponse>>" + error);
						success = false;
						errorMessage = error.getMessage();
						latch.countDown();
					}
				}, "checkVersion");
				try {
					// If this wait is interrupted before any answer, success stays false and
					// errorMessage stays null, so the callback gets onError(null).
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				LogUtil2.logDebug("AppExitUtils checkVersion onPostExecute success>>" + success);
				if (success) {
					callback.onSuccess(result);
				} else {
					callback.onError(errorMessage);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
