/*
 * Static holder read across the app: init() fills the cache size, the device id and its MD5, the
 * app version and the channel once, and the getters hand these on. Before init the strings are
 * empty, memoryCacheSize is 0 and getNetworkType returns "". Location is read from LocationManager
 * on each call, not stored here.
 */
package com.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.common.location.LocationInfo;
import com.common.location.LocationManager;
import com.common.util.DeviceUtils;
import com.common.util.Md5Utils;

/**
 * Global values of the app: image cache settings, the network switch and the device, user and
 * location values that NetworkRequests sends in its common header. init() must run first.
 */
public class PubDefine {

    /** Memory image cache size in bytes: an eighth of the heap the VM allows. */
    public static int memoryCacheSize;
    /** Format of the images kept in the disk cache; PNG keeps the rounded corners transparent. */
    public static Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    /** Network requests are sent only while this is true. */
    public static boolean networkEnabled = true;
    /** MD5 of the device id. */
    public static String encodedDeviceId = "";

    private static Context appContext;
    private static String deviceId = "";
    private static String appVersion = "";
    private static String channel = "";

    public static void init(Context context) {
        // The application context is kept, not the caller's, so the static field keeps no Activity
        // alive.
        appContext = context.getApplicationContext();
        // maxMemory() is in bytes: a 256 MB heap gives 33554432, which is a 32 MB cache.
        memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it then becomes "", and encodedDeviceId stays "" without
        // hashing.
        deviceId = androidId == null ? "" : androidId;
        encodedDeviceId = deviceId.isEmpty() ? "" : Md5Utils.md5(deviceId);
        try {
            PackageManager pm = context.getPackageManager();
            appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Numeric meta-data values come back as Integer, hence get() with String.valueOf
            // instead of getString.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appVersion and channel keep their previous values, which are "" on the
            // first init.
            e.printStackTrace();
        }
    }

    /** No login in this app: empty. */
    public static String getToken() {
        return "";
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /** No push registration in this app: empty. */
    public static String getDeviceToken() {
        return "";
    }

    /** No login in this app: empty. */
    public static String getEncodedUserId() {
        return "";
    }

    /** No login in this app: empty. */
    public static String getEncodedMobile() {
        return "";
    }

    public static double getLongitude() {
        LocationInfo info = LocationManager.getInstance().getLocationInfo();
        // Without a location yet, both coordinates are 0.
        return info == null ? 0 : info.longitude;
    }

    public static double getLatitude() {
        LocationInfo info = LocationManager.getInstance().getLocationInfo();
        return info == null ? 0 : info.latitude;
    }

    /** "wifi", "2G", "3G" or "4G". */
    public static String getNetworkType() {
        // Before init appContext is null, so "" is returned.
        return appContext == null ? "" : DeviceUtils.getNetworkType(appContext);
    }

    /** The UMENG_CHANNEL meta-data of the manifest, empty without one. */
    public static String getChannel() {
        return channel;
    }
}
