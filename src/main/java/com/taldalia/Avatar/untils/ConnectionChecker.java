/*
 * Posts the package and version name and turns the JSON answer into listener calls. A code of 0
 * leads to onCheckEnable with msg.enable; any other code, a malformed body or a Volley error leads
 * to onCheckErr.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.network.NetworkRequests;

import demo.example.com.libex.log.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the app's server whether this build is still enabled. The answer comes through Volley, so
 * the listener runs on the main thread (or at once on the caller's thread when there is no
 * network).
 */
public class ConnectionChecker {
	private static final String CHECK_URL = "https://www.payservice.example/fs_client_api/client/app/check";

	public interface ConnectionCheckListener {
		void onCheckErr(String err);

		void onCheckEnable(boolean enable);
	}

	public static void checkConnection(Context context, final ConnectionCheckListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkgName", context.getPackageName());
		map.put("versionName", PackageUtils.getAppVersionName(context));
		NetworkRequests.postMap(context, CHECK_URL, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil2.logDebug("ConnectionChecker onResponse>>" + response);
				try {
					// A missing "code" makes getInt throw, and the catch below turns that into
					// onCheckErr.
					if (response.getInt("code") != 0) {
						listener.onCheckErr(response.optString("msg"));
					} else {
						// Example: {"code":0,"msg":{"enable":false}} gives onCheckEnable(false).
						// If msg is not an object or has no boolean "enable", this throws and the
						// error path is taken.
						listener.onCheckEnable(response.getJSONObject("msg").getBoolean("enable"));
					}
				} catch (Exception e) {
					// The catch also covers an exception thrown by onCheckEnable itself, so the
					// listener can get onCheckErr after onCheckEnable has already been called.
					listener.onCheckErr(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onCheckErr(error.getMessage());
			}
		}, "checkConnection");
	}
}
