/*
 * Process-wide singleton that owns one AmapLocationClient and passes its results to registered
 * listeners. init restores the last fix from the "location" cache entry, stored as Gson JSON, or
 * starts with an empty LocationInfo. It shares that object with the client, which fills it in
 * place. After each success the object is written back to the cache and every listener is called.
 * After either outcome the client stops if no listeners remain. init must run before start or
 * stopIfUnused, since both use the client directly.
 */
package com.common.location;

import android.content.Context;

import com.common.analytics.CacheEntry;
import com.common.analytics.DBManager;
import com.google.gson.Gson;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

/**
 * Location manager
 */
public class LocationManager {

    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes.
     */
    public static long UPDATE_INTERVAL = 5 * 60 * 1000;

    private LocationInfo locationInfo;
    private LocationListener locationCallback = new LocationListener() {

        @Override
        public void onLocationFailed(int code, String msg) {
            LogUtil2.logDebug("LocationManager onError>>" + msg);
            if (listeners != null && listeners.size() > 0) {
                // A copy, so a listener may remove itself while it is called.
                for (LocationListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationFailed(code, msg);
                }
            }
            // Stops once nobody is registered, so updates keep coming only while some listener
            // stays registered.
            stopIfUnused(false);
        }

        @Override
        public void onLocationChanged(LocationInfo info) {
            LogUtil2.logDebug("onLocationChanged>>" + info);
            Gson gson = new Gson();
            String json = gson.toJson(info);
            // Saved before listeners run, so the cache holds this fix even if a listener throws.
            // The ("location", null) key pair must match the lookup in init.
            DBManager.saveCache("location", null, json, System.currentTimeMillis());
            if (listeners != null && listeners.size() > 0) {
                for (LocationListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationChanged(info);
                }
            }
            stopIfUnused(false);
        }
    };

    private ArrayList<LocationListener> listeners = new ArrayList<>();

    private static LocationManager instance = null;

    private AmapLocationClient locationClient;

    /**
     * Lazy singleton; synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * initialize
     *
     * @param context
     */
    public void init(Context context) {
        LogUtil2.logDebug("LocationManager init mContext>>" + context);
        // get cache
        CacheEntry cacheEntry = DBManager.getCacheEntry("location", null);
        if (cacheEntry != null && null != cacheEntry.data) {
            Gson gson = new Gson();
            // Gson fills fields by name, and fields missing from the cached JSON keep their
            // defaults.
            locationInfo = gson.fromJson(cacheEntry.data, LocationInfo.class);
        }
        if (locationInfo == null)
            locationInfo = new LocationInfo();
        locationClient = new AmapLocationClient(context, locationCallback);
        // The same object is shared, so fixes written by the client show up here without copying.
        locationClient.setLocationInfo(locationInfo);

    }

    public void addListener(LocationListener listener) {
        // Listeners already present, compared with equals, are ignored, so each one is called once
        // per result.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * With force true the client stops even while listeners are registered.
     */
    public void stopIfUnused(boolean force) {
        if (force || listeners.size() <= 0) {
            locationClient.stop();
        }
    }

    public void resetLocationInfo() {
        // Callers who kept the old object from getLocationInfo keep its old values, and the cached
        // entry is not cleared.
        locationInfo = new LocationInfo();
        if (locationClient != null)
            locationClient.setLocationInfo(locationInfo);
    }

    public void removeListener(LocationListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public void start() {
        LogUtil2.logDebug("LocationManager start>>>");
        // Does nothing if the client is already running.
        locationClient.start();
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

}
