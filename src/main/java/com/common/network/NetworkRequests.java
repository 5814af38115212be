/*
 * Static helpers that build Volley JSON requests, attach signed common headers, and queue them
 * through the shared VolleyManager. Each public method picks an HTTP method and one of two body
 * styles. sendRequest sends a raw string, often JSON built by mapToJson, while sendMapRequest
 * sends the map form-encoded. Both senders, and the JSON array path, first check
 * PubDefine.networkEnabled and device connectivity, and report a NoConnectionError instead of
 * queueing. Results reach the caller's Volley listeners as a JSONObject, or a JSONArray for
 * getJsonArray, and cancel drops queued requests by tag.
 */
package com.common.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.common.PubDefine;
import com.common.sign.Md5SignUtil;
import com.common.util.DeviceUtils;
import com.common.util.StringUtils;
import demo.example.com.libex.log.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Requests
 *
 */
public class NetworkRequests {

    /**
     * Tag for the debug logs written by this class.
     */
    public static final String TAG = "NetworkUtils";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    /**
     * Fetched once when the class loads; every request here is queued through this one instance.
     */
    private static VolleyManager volleyManager = VolleyManager.getInstance();

    /**
     * The URL-only JsonArrayRequest constructor makes a GET, and getHeaders is not overridden, so
     * none of the H-* signed headers are attached.
     */
    private static JsonArrayRequest newJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {

        return new JsonArrayRequest(url, listener, errorListener);
    }

    private static JsonObjectRequest newJsonObjectRequest(final int method, final String url,
                                                      final String postStr, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // For non-GET methods an empty JSONObject is passed as the body argument, but the getBody
        // override below decides what is actually sent.
        JsonObjectRequest request = new JsonObjectRequest(method, url,
                (method != Request.Method.GET) ? (new JSONObject(Collections.<String, String>emptyMap()))
                        : null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt on each call, so the timestamp and signature are current,
                // not fixed when the request object was made.
                return buildHeaders();
            }

            @Override
            public byte[] getBody() {
                // Only PUT and POST carry the string, and DELETE and GET send no body. The empty
                // string from getJson gives a zero-length body, while null gives none. getBytes
                // uses the platform default charset, and the inherited JSON content type is kept.
                return (postStr != null
                        && (method == Request.Method.PUT || method == Request.Method.POST)) ? postStr.getBytes()
                        : null;
            }
        };

        LogUtil2.logDebug("call url:" + url);
        LogUtil2.logDebug("call method:" + method);
        LogUtil2.logDebug("call postStr:" + postStr);
        return request;

    }

    private static JsonObjectRequest newMapRequest(final int method, final String url,
                                               final Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest request = new JsonObjectRequest(method, url,
                (method != Request.Method.GET) ? (new JSONObject(Collections.<String, String>emptyMap()))
                        : null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {

                return buildHeaders();
            }

            @Override
            public byte[] getBody() {
                // A form body is sent only for PUT or POST with a non-empty map. getParamsEncoding
                // is Volley's request encoding, UTF-8 unless overridden.
                return (params != null && params.size() > 0
                        && (method == Request.Method.PUT || method == Request.Method.POST))
                        ? encodeBody(params, getParamsEncoding())
                        : null;
            }

            @Override
            public String getBodyContentType() {
                // Kept in step with getBody: the form type is declared only when a form body is
                // written. Otherwise the inherited JSON type stays, e.g. postEmpty sends no body
                // with the JSON type.
                if ((method == Request.Method.PUT || method == Request.Method.POST) && params != null && params.size() > 0) {
                    LogUtil2.logDebug(TAG + " getBodyContentType>>");
                    return CONTENT_TYPE_FORM;
                }
                return super.getBodyContentType();
            }
        };

        LogUtil2.logDebugTagged(TAG, "call url:" + url);
        LogUtil2.logDebugTagged(TAG, "call method:" + method);

        // Every parameter is logged, including for GET and DELETE, where the map is not sent as a
        // body.
        logParams(params);

        return request;

    }

    /**
     * Converts <code>map</code> into a JSON object string, or null if the map
     * is null or empty
     **/
    public static String mapToJson(Map<String, String> map) {

        // A map holding key a with value 1 gives {"a":"1"}. org.json drops a key whose value is
        // null. A null or empty map, or a JSONException, returns null, which the senders treat as
        // no body.
        JSONObject jsonObject = new JSONObject();

        if (map != null && !map.isEmpty()) {
            try {
                Iterator<Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    jsonObject.put(key, val);
                }
                return jsonObject.toString();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * @return request headers with the common parameters and their signature
     **/
    public static Map<String, String> buildHeaders() {
        // Header names mapped to values; Volley adds each entry as an HTTP header.
        Map<String, String> params = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject();
        // If building the JSON throws, H-Common-Param is left out, and the signature below is then
        // computed over the text "null" followed by the key and timestamp.
        try {
            jsonObject.put("theme", "appCenter");
            jsonObject.put("token", PubDefine.getToken());
            jsonObject.put("device", PubDefine.getAppVersion());
            jsonObject.put("imei", PubDefine.getDeviceId());
            jsonObject.put("uid", PubDefine.getDeviceToken());
            jsonObject.put("city", PubDefine.getEncodedUserId());
            jsonObject.put("province", PubDefine.getEncodedMobile());
            jsonObject.put("lat", PubDefine.getLongitude());
            jsonObject.put("lng", PubDefine.getLatitude());
            jsonObject.put("apiversion", 5);
            jsonObject.put("model", PubDefine.encodedDeviceId);
            jsonObject.put("c_version", PubDefine.getNetworkType());
            jsonObject.put("from", "client_" + PubDefine.getNetworkType());
            jsonObject.put("channel", PubDefine.getChannel());

            params.put("H-Common-Param", jsonObject.toString());
        } catch (Exception e) {
            LogUtil2.logError("getHeaders Exception>>" + e);
        }
        // The pattern yyyyMMddHHmmssSSS gives 17 digits down to milliseconds, so the signed input
        // differs from one call to the next.
        String timestamp = StringUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");

        params.put("H-Timestamp", timestamp);
        String appKey = "common";
        params.put("H-Key", appKey);

        // The signed input is the common-param JSON, then the key "common", then the timestamp,
        // joined with no separator. Changing the order or any of the three values changes H-Sign.
        params.put("H-Sign", Md5SignUtil.sign(params.get("H-Common-Param") + params.get("H-Key") + params.get("H-Timestamp")));

        LogUtil2.logDebug(TAG + " H-Timestamp >>" + params.get("H-Timestamp"));
        LogUtil2.logDebug(TAG + " H-Sign >>" + params.get("H-Sign"));

        return params;
    }


    /**
     * Used by the string-body methods. maxRetries goes into VolleyManager's retry policy, and tag
     * is used later by cancel.
     */
    private static void sendRequest(Context context, int method, String url, String body,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // No request is queued here. If an errorListener is given, it is called synchronously on
        // the caller's thread with a new NoConnectionError.
        if (!PubDefine.networkEnabled || !DeviceUtils.isNetworkAvailable(context)) {
            if (errorListener != null)
                errorListener.onErrorResponse(new NoConnectionError());
            return;
        }

        JsonObjectRequest request = newJsonObjectRequest(method, url, body, listener, errorListener);
        volleyManager.addRequest(context, request, tag, maxRetries);
    }

    private static void sendMapRequest(Context context, int method, String url,
                                       Map<String, String> params, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // Same offline short-circuit as sendRequest: the error listener runs at once on the
        // calling thread and nothing is queued.
        if (!PubDefine.networkEnabled || !DeviceUtils.isNetworkAvailable(context)) {
            if (errorListener != null)
                errorListener.onErrorResponse(new NoConnectionError());
            return;
        }

        JsonObjectRequest request = newMapRequest(method, url, params, listener, errorListener);
        volleyManager.addRequest(context, request, tag, maxRetries);
    }

    /**
     * Sends a POST request with an empty body
     *
     * @param context
     * @param url
     * @param listener
     * @param errorListener
     * @param tag
     */
    public static void getJson(Context context, String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, Object tag) {

        // Despite the name this is a POST, with an empty body and one retry.
        sendRequest(context, Request.Method.POST, url, "", listener, errorListener, tag, 1);
    }

    public static void requestWithoutBody(Context context, String url, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // GET with null params, so newMapRequest sends no body and keeps the JSON content type.
        sendMapRequest(context, Request.Method.GET, url, null, listener, errorListener, tag, maxRetries);

    }

    public static void putMap(Context context, String url,
                              Map<String, String> params, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // PUT with the map form-encoded as key=value pairs.
        sendMapRequest(context, Request.Method.PUT, url, params, listener, errorListener, tag, maxRetries);
    }

    public static void postMap(Context context, String url,
                               Map<String, String> params, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, Object tag) {

        // One retry by default; the map is sent as a JSON string body, not form-encoded.
        postMapWithRetries(context, url, params, listener, errorListener, tag, 1);
    }

    public static void postMapWithRetries(Context context, String url,
                                          Map<String, String> params, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // Null for a null or empty map, and a null body means nothing is sent.
        String postStr = mapToJson(params);

        sendRequest(context, Request.Method.POST, url, postStr, listener, errorListener, tag, maxRetries);
    }

    public static void postEmpty(Context context, String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // POST with null params sends no body at all, unlike getJson's zero-length string body.
        sendMapRequest(context, Request.Method.POST, url, null, listener, errorListener, tag, maxRetries);
    }

    public static void postString(Context context, String url, String postStr,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                  Object tag) {

        // Raw string body with one retry, sent with the inherited JSON content type.
        sendRequest(context, Request.Method.POST, url, postStr, listener, errorListener, tag, 1);
    }

    public static void deleteMap(Context context, String url,
                                 Map<String, String> params, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // newMapRequest writes a body only for PUT and POST, so with DELETE the params are logged
        // but not sent.
        sendMapRequest(context, Request.Method.DELETE, url, params, listener, errorListener, tag, maxRetries);
    }

    private static void getJsonArrayRequest(Context context, String url,
                                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // Same connectivity short-circuit as the JSONObject senders.
        if (!PubDefine.networkEnabled || !DeviceUtils.isNetworkAvailable(context)) {
            if (errorListener != null)
                errorListener.onErrorResponse(new NoConnectionError());
            return;
        }
        JsonArrayRequest request = newJsonArrayRequest(url, listener, errorListener);
        volleyManager.addRequest(context, request, tag, maxRetries);
    }

    public static void getJsonArray(Context context, String url,
                                    Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Object tag, int maxRetries) {
        // Public entry point for the array request; the caller sets the tag and retry count.
        getJsonArrayRequest(context, url, listener, errorListener, tag, maxRetries);
    }

    public static void putJsonMap(Context context, String url,
                                  Map<String, String> params, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // JSON-string PUT, unlike putMap, which sends the same kind of map form-encoded.
        String jsonStr = mapToJson(params);
        sendRequest(context, Request.Method.PUT, url, jsonStr, listener, errorListener, tag, maxRetries);

    }

    public static void getJsonWithRetries(Context context, String url,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag, int maxRetries) {

        // Same as getJson, a POST with an empty body, but with a caller-chosen retry count.
        sendRequest(context, Request.Method.POST, url, "", listener, errorListener, tag, maxRetries);
    }

    public static void cancel(Object tag) {
        // Matches by tag. VolleyManager gives requests added with a null tag the tag "Volley", so
        // that string cancels them.
        volleyManager.cancelAll(tag);
    }

    /**
     * A null map logs nothing.
     */
    private static void logParams(Map<String, String> params) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                Log.d(TAG, "call key=" + key + " value=" + params.get(key));
            }
        }
    }

    private static byte[] encodeBody(Map<String, String> params, String paramsEncoding) {
        // Each pair is URL-encoded and followed by '&', so the result keeps a trailing '&'; a key
        // a with value "1 2" gives "a=1+2&". Keys and values must be non-null for
        // URLEncoder.encode.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name is rethrown unchecked, so it escapes from getBody instead of
            // producing a partial body.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
