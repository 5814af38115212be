/*
 * Reads network, screen and build facts from system services and Build, starts the APK installer,
 * and sets window flags for the status bar. Each method works only from the Context, Activity or
 * Window passed in and keeps nothing between calls. getIpAddress chains the two address lookups:
 * it asks Wi-Fi first and scans the interfaces only when that gives nothing. installApk on Android
 * 7.0 and later needs a FileProvider declared under the package name as its authority.
 */
package com.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state, APK install and status bar helpers, and the device values (IP, screen, IMEI, model).
 */
public class DeviceUtils {

    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept so that the stored reference never holds on to an
        // Activity that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A connected network of any other type, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Starts the system installer on the APK file. From Android 7.0 the file is handed over through
     * the app's FileProvider (authority: the package name, as MainPageActivity uses it).
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a non-Activity context, which startActivity
        // otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that provider.
            uri = FileProvider.getUriForFile(context, context.getPackageName(), apkFile);
            // Without this grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Colours the status bar (Android 5.0+) when colored is set; darkIcons asks for dark status bar
     * icons on a light colour (Android 6.0+).
     */
    public static void setStatusBarStyle(Activity activity, boolean darkIcons, boolean colored, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && colored) {
            // The status bar colour only shows when the translucent flag is cleared and the window
            // draws the bar background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Read, change, write: only the light-status-bar bit is set or cleared, and the other
            // system UI flags keep their values. On Android 6.0 and later this runs even when
            // colored is false.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Full-screen pages: the content is laid out under a transparent status bar.
     */
    public static void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This replaces all system UI flags rather than adding to them, so a light-status-bar
            // bit set earlier is cleared. The two layout flags let content draw under the bar and
            // keep the insets stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar colour call, so the translucent flag is the only option
            // there; below KitKat nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Colours the status bar with a colour resource (Android 5.0+).
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The resource id is turned into a colour int first, because setStatusBarColor takes a
            // colour, not a resource.
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order, or null if there is none or
     * enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, so an address on a later interface is not reached and
            // the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static String getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // API 17 and later report the full physical size, while older releases report the app
        // area, so results can differ across versions on the same screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            display.getRealSize(point);
            // Example result: "1080*1920", width first.
            return point.x + "*" + point.y;
        } else {
            return display.getWidth() + "*" + display.getHeight();
        }
    }

    /**
     * Requires the READ_PHONE_STATE permission.
     */
    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * densityDpi as text, e.g. "480".
     */
    public static String getScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return String.valueOf(metrics.densityDpi);
    }

    /**
     * Prefers the Wi-Fi address and falls back to scanning network interfaces.
     */
    public static String getIpAddress(Context context) {
        String ip = getWifiIpAddress(context);
        // Example: on mobile data the Wi-Fi address is 0, getWifiIpAddress gives null, and the
        // interface scan returns the mobile address instead.
        return ip == null ? getLocalIpAddress() : ip;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // 0 means there is no Wi-Fi address.
        if (ipAddress == 0) return null;
        // The int holds the lowest octet first, e.g. 0x0100A8C0 gives 192.168.0.1.
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns only "wifi", "2G", "3G" or "4G".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // No active connection is reported as "2G", the same as non-Wi-Fi, non-mobile types.
        if (networkInfo == null || !networkInfo.isConnected()) return "2G";
        // Wi-Fi is tested before mobile, and only a connected network reaches these checks.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype is read only for mobile networks. NETWORK_TYPE_LTE, and any subtype
            // missing from both lists below, including NETWORK_TYPE_UNKNOWN, ends up as "4G".
            int type = networkInfo.getSubtype();
            // The whole HSPA and EVDO family, including HSPAP, counts as 3G.
            if (type == TelephonyManager.NETWORK_TYPE_UMTS
                    || type == TelephonyManager.NETWORK_TYPE_HSDPA
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || type == TelephonyManager.NETWORK_TYPE_HSUPA
                    || type == TelephonyManager.NETWORK_TYPE_HSPA
                    || type == TelephonyManager.NETWORK_TYPE_HSPAP) {
                return "3G";
            } else if (type == TelephonyManager.NETWORK_TYPE_GPRS
                    || type == TelephonyManager.NETWORK_TYPE_EDGE
                    || type == TelephonyManager.NETWORK_TYPE_CDMA
                    || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
                return "2G";
            } else {
                // Every mobile subtype not listed above falls here.
                return "4G";
            }
        } else {
            // Any connected type that is neither Wi-Fi nor mobile, for example Ethernet, is
            // reported as "2G".
            return "2G";
        }
    }

    public static String getSdkVersion() {
        // API level as text, e.g. "23" on Android 6.0.
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
