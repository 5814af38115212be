package com.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Manager class for handling volley tasks
 */
public class VolleyManager {

	private static VolleyManager instance;
	private RequestQueue requestQueue;
	private final String tag = "Volley";

	public VolleyManager() {
	}

	/**
	 * Get singleton instance of this class
	 */
	public static synchronized VolleyManager getInstance() {
		if (instance == null) {
			instance = new VolleyManager();
		}
		return instance;
	}

	/**
	 * Created once on the application context, so no Activity is retained. Context arguments on
	 * later calls are ignored.
	 */
	public RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addRequest(Context context, Request<T> request, Object tag, int maxRetries) {
		// A null tag becomes "Volley".
		request.setTag(tag == null ? this.tag : tag);
		// Initial timeout is 20 * 1000 ms = 20 s. maxRetries is the maximum retry count. With a
		// multiplier of 1.0 each retry doubles the timeout: 20 s, 40 s, 80 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, maxRetries, 1.0f));
		// Runs before every enqueue, including retried calls from the caller.
		RequestHooks.beforeRequest();
		getRequestQueue(context).add(request);
	}

	/**
	 * Cancel all pending requests
	 * 
	 * @param tag
	 */
	public void cancelAll(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

}
