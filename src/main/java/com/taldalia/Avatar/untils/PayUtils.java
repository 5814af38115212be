/*
 * Wraps four payment server calls in one pattern. Each call starts an AsyncTask on the thread
 * pool, posts a small form map through NetworkRequests with Volley listeners, and blocks the
 * background thread on a CountDownLatch until either listener counts it down. It then reports to
 * the PayCallback from onPostExecute. A reply with code 0 is a success, and its msg object is
 * parsed with Gson into the result type; any other code makes msg the error text. getPayResult and
 * getWeChatPayInfo send an order number, while getPayInfo and getPayInfoNew send the apk and
 * package names to two different order endpoints.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.network.NetworkRequests;
import com.google.gson.Gson;
import com.taldalia.Avatar.data.NetPayInfo;
import com.taldalia.Avatar.data.NetPayResult;
import com.taldalia.Avatar.data.WXPayInfo;

import demo.example.com.libex.log.LogUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class PayUtils {
	/**
	 * Each of the four endpoints below is posted to by exactly one method: getPayInfo,
	 * getPayInfoNew, getPayResult and getWeChatPayInfo, in that order.
	 */
	private static final String ALIPAY_ORDER_URL ="https://www.payservice.example/fs_client_api/client/order/alipay/fsAdd";
	private static final String PAY_NEW_ORDER_URL ="https://www.payservice.example/fs_client_api/client/order/pay/fsAdd";
	private static final String PAY_RESULT_URL ="https://www.payservice.example/fs_client_api/client/order/payResult";
	private static final String WX_UNIFIED_ORDER_URL ="https://www.payservice.example/fs_client_api/client/wxPay/unifiedOrder";
	/**
	 * Asks the server for the state of orderNo, then passes a NetPayResult to onSuccess or the
	 * error text to onError.
	 */
	public static void getPayResult(final Context context,final String orderNo,final PayCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			// With a count of one, doInBackground waits at await until whichever listener runs
			// first counts down, which turns the listener-based request into a blocking call.
			final CountDownLatch latch = new CountDownLatch(1);
			NetPayResult result;
			// Written by the listeners and read in onPostExecute. success starts false, so a path
			// that never sets it reports through onError.
			boolean success = false;
			String errorMessage=null;

			@Override
			protected Void doInBackground(Void... params) {
				LogUtil2.logDebug("PayUtils getPayResult doInBackground >>");

				Map<String, String> map = new HashMap<String, String>();
				map.put("orderNo", orderNo);
				LogUtil2.logDebug("PayUtils getPayResult map>>" + map);
				NetworkRequests.postMap(context,
						PAY_RESULT_URL,
						map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {

							LogUtil2.logDebug("PayUtils getPayResult onResponse>>"
									+ arg0);
							try {
								int code = arg0.getInt("code");
								LogUtil2.logDebug("PayUtils getPayResult onResponse code>>"
										+ code);
								// A non-zero code carries the error text in msg; code 0 carries an
								// object in msg that is parsed into NetPayResult.
								if (code != 0) {
									success = false;
									errorMessage = arg0.getString("msg");
								} else {
									success = true;
									JSONObject object = arg0.getJSONObject("msg");
									Gson gs = new Gson();
									result = gs
											.fromJson(
													object.toString(),
													NetPayResult.class);
								}

							} catch (Exception e) {
								LogUtil2.logDebug("PayUtils getPayResult onResponse Exception>>"
										+ e);
							}
							// Counting down after the try means a malformed reply still releases
							// the waiting background thread.
							latch.countDown();

						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil2.logDebug("PayUtils getPayResult onErrorResponse>>"
								+ arg0);
						success = false;
						errorMessage  = arg0.getMessage();
						// Without this countdown, a network failure would leave doInBackground
						// waiting with no end.
						latch.countDown();
					}
				}, "getPayResult");
				try {
					// An interrupt ends the wait early, and onPostExecute then reports whatever
					// the fields hold, which is false and null if no listener has run yet.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				LogUtil2.logDebug("UPayUtils getPayResult onPostExecute success>>"+success);
				if (success) {
					callback.onSuccess(this.result);
				} else{
					callback.onError(errorMessage);
				}
				;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Same flow as getPayResult, but posts apkName and pkgName to the new-order endpoint and
	 * parses the reply into NetPayInfo.
	 */
	public static void getPayInfoNew(final Context context,final String apkName,final String pkgName,final PayCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			final CountDownLatch latch = new CountDownLatch(1);
			NetPayInfo result;
			boolean success = false;
			String errorMessage=null;

			@Override
			protected Void doInBackground(Void... params) {
				LogUtil2.logDebug("PayUtils getPayInfoNew doInBackground >>");

				Map<String, String> map = new HashMap<String, String>();
				map.put("apkName", apkName);
				map.put("pkgName", pkgName);
				NetworkRequests.postMap(context,
						PAY_NEW_ORDER_URL,
						map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							LogUtil2.logDebug("PayUtils getPayInfoNew onResponse>>"
									+ arg0);

							try {
								int code = arg0.getInt("code");
								LogUtil2.logDebug("PayUtils getPayInfoNew onResponse code>>"
										+ code);
								if (code != 0) {
									success = false;
									errorMessage = arg0.getString("msg");
								} else {
									success = true;
									JSONObject object = arg0.getJSONObject("msg");
									Gson gs = new Gson();
									result = gs
											.fromJson(
													object.toString(),
													NetPayInfo.class);
								}

							} catch (Exception e) {
								LogUtil2.logDebug("PayUtils getPayInfoNew onResponse Exception>>"
										+ e);
								// When the code cannot be read, success is still false, so onError
								// receives this exception's message instead of null.
								errorMessage = e.getMessage();
							}
							latch.countDown();

						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil2.logDebug("PayUtils getPayInfoNew onErrorResponse>>"
								+ arg0);
						success = false;
						errorMessage  = arg0.getMessage();
						latch.countDown();
					}
				}, "getPayInfoNew");
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				LogUtil2.logDebug("UPayUtils getPayInfoNew onPostExecute success>>"+success);
				if (success) {
					callback.onSuccess(this.result);
				} else{
					callback.onError(errorMessage);
				}
				;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Requests payment parameters for an existing orderNo from the unified-order endpoint and
	 * parses them into WXPayInfo. As in getPayResult, an exception stores no message, so an
	 * unreadable code reaches onError as null.
	 */
	public static void getWeChatPayInfo(final Context context,final String orderNo,final PayCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			final CountDownLatch latch = new CountDownLatch(1);
			WXPayInfo result;
			boolean success = false;
			String errorMessage=null;

			@Override
			protected Void doInBackground(Void... params) {
				LogUtil2.logDebug("PayUtils getWeChatPayInfo doInBackground >>");

				Map<String, String> map = new HashMap<String, String>();
				map.put("orderNo", orderNo);
				LogUtil2.logDebug("PayUtils getWeChatPayInfo map>>" + map);
				NetworkRequests.postMap(context,
						WX_UNIFIED_ORDER_URL,
						map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							LogUtil2.logDebug("PayUtils getWeChatPayInfo onResponse>>" + arg0);

							try {
								int code = arg0.getInt("code");
								LogUtil2.logDebug("PayUtils getWeChatPayInfo onResponse code>>" + code);
								if (code != 0) {
									success = false;
									errorMessage = arg0.getString("msg");
								} else {
									success = true;
									JSONObject object = arg0.getJSONObject("msg");
									Gson gs = new Gson();
									result = gs.fromJson(object.toString(), WXPayInfo.class);
								}

							} catch (Exception e) {
								LogUtil2.logDebug("PayUtils getWeChatPayInfo onResponse Exception>>"
										+ e);
							}
							// Counted down on every reply path, including exceptions, so the
							// background wait always ends once a reply arrives.
							latch.countDown();

						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil2.logDebug("PayUtils getWeChatPayInfo onErrorResponse>>" + arg0);
						success = false;
						errorMessage  = arg0.getMessage();
						latch.countDown();
					}
				}, "getWeChatPayInfo");
				try {
					// Blocks this pool thread only; the caller returned as soon as
					// executeOnExecutor queued the task.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				LogUtil2.logDebug("UPayUtils getWeChatPayInfo onPostExecute success>>"+success);
				if (success) {
					callback.onSuccess(this.result);
				} else{
					callback.onError(errorMessage);
				};
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Same request, parsing and error handling as getPayInfoNew; only the endpoint it posts to
	 * differs.
	 */
	public static void getPayInfo(final Context context,final String apkName,final String pkgName,final PayCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			final CountDownLatch latch = new CountDownLatch(1);
			NetPayInfo result;
			boolean success = false;
			String errorMessage=null;

			@Override
			protected Void doInBackground(Void... params) {
				LogUtil2.logDebug("PayUtils getPayInfo doInBackground >>");

				Map<String, String> map = new HashMap<String, String>();
				map.put("apkName", apkName);
				map.put("pkgName", pkgName);
				NetworkRequests.postMap(context,
						ALIPAY_ORDER_URL,
						map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							LogUtil2.logDebug("PayUtils getPayInfo onResponse>>"
									+ arg0);

							try {
								int code = arg0.getInt("code");
								LogUtil2.logDebug("PayUtils getPayInfo onResponse code>>"
										+ code);
								if (code != 0) {
									success = false;
									errorMessage = arg0.getString("msg");
								} else {
									success = true;
									JSONObject object = arg0.getJSONObject("msg");
									Gson gs = new Gson();
									result = gs
											.fromJson(
													object.toString(),
													NetPayInfo.class);
								}

							} catch (Exception e) {
								LogUtil2.logDebug("PayUtils getPayInfo onResponse Exception>>"
										+ e);
								errorMessage = e.getMessage();
							}
							// Reached after both the success and exception paths, so a reply of
							// any shape releases the latch.
							latch.countDown();

						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtil2.logDebug("PayUtils getPayInfo onErrorResponse>>"
								+ arg0);
						success = false;
						errorMessage  = arg0.getMessage();
						// A Volley failure's message can itself be null, and in that case onError
						// receives null.
						latch.countDown();
					}
				}, "getPayInfo");
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				LogUtil2.logDebug("UPayUtils getPayInfo onPostExecute success>>"+success);
				if (success) {
					callback.onSuccess(this.result);
				} else{
					callback.onError(errorMessage);
				}
				;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
