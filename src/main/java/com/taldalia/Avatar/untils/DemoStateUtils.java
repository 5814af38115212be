/*
 * Races the request against a five-second timer on the main looper, and lets one Delivery object
 * decide which result wins. The first run of Delivery calls the listener; its done flag drops any
 * later run. Delivery.run only ever runs on the main looper, so done is read and written on one
 * thread.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.network.NetworkRequests;

import demo.example.com.libex.log.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the demo state (the open mode) from the app's server. The listener is called once on the
 * main thread: with the server's mode, or, on an error or no answer within the timeout, with the
 * mode stored in pref "SharedData" (default 2).
 */
public class DemoStateUtils {
	private static final String DEMO_STATE_URL = "https://www.payservice.example/fs_client_api/client/app/openMode";
	private static final long TIMEOUT = 5000L;

	public interface TimeoutListener {
		void onTimeout(int demoState);
	}

	/** Delivers the first state it is given; later ones are dropped. */
	private static class Delivery implements Runnable {
		private final Context context;
		private final TimeoutListener listener;
		private boolean done = false;
		/**
		 * -1 means there is no server value, and run then falls back to the pref.
		 */
		int state = -1;

		Delivery(Context context, TimeoutListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (!done) {
				done = true;
				// Example: state 1 gives 1; state -1 gives the stored "SharedData" value, or 2
				// when none is stored.
				listener.onTimeout(state >= 0 ? state : SharedDataUtils.getIntOrDefault(context, "SharedData", 2));
			}
		}
	}

	public static void startTimeout(Context context, TimeoutListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final Delivery delivery = new Delivery(context, listener);
		// The timer is posted before the request, so a request that never answers still ends with
		// the fallback after 5000 ms.
		handler.postDelayed(delivery, TIMEOUT);

		Map<String, String> map = new HashMap<String, String>();
		map.put("pkgName", context.getPackageName());
		NetworkRequests.postMap(context, DEMO_STATE_URL, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil2.logDebug("DemoStateUtils onResponse>>" + response);
				// Example: {"code":0,"msg":3} gives 3; {"code":1,"msg":3} or {"code":0} with no
				// msg gives -1, which falls back to the pref. A negative msg falls back as well.
				delivery.state = response.optInt("code", -1) == 0 ? response.optInt("msg", -1) : -1;
				// The pending timeout is removed and Delivery is posted again, so it runs now
				// instead of at the end of the five seconds. If the timer has already run, done
				// drops this post and the late value is ignored.
				handler.removeCallbacks(delivery);
				handler.post(delivery);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil2.logDebug("DemoStateUtils onErrorResponse>>" + error);
				// state stays -1 here, so the listener gets the pref fallback, at once instead of
				// after the timeout.
				handler.removeCallbacks(delivery);
				handler.post(delivery);
			}
		}, "startTimeout");
	}
}
