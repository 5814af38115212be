/*
 * Static wrappers around a single private SharedPreferences file, named by PREFS_NAME, for reading
 * and writing string, int and long values by key. Each write opens its own editor, puts one value
 * and calls apply, which updates the in-memory values at once and writes them to disk in the
 * background. Getters without an explicit default return "" for a missing string and 0 for a
 * missing int.
 */
package demo.example.com.libex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static final String PREFS_NAME = "AppSharedData";
    public static final String FIRST_LAUNCH_FLAG = "lib_first";


    /**
     * Returns a fresh editor on each call, so changes made by separate calls are never batched
     * together.
     */
    private static SharedPreferences.Editor getEditor(Context mContext) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.edit();
    }

    public static String getString(Context mContext, String key) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.getString(key, "");
    }

    public static void putString(Context mContext, String key, String val) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putString(key, val);
        editor.apply();
    }

    public static void putInt(Context mContext, String key, int val) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putLong(Context mContext, String key, long val) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putLong(key, val);
        editor.apply();
    }

    /**
     * A missing key yields 0, so a stored 0 and an absent key look the same. SharedPreferences
     * throws ClassCastException if the key holds a value of another type.
     */
    public static int getInt(Context mContext, String key) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.getInt(key, 0);
    }

    public static String getStringOrDefault(Context mContext, String key, String defaultStr) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.getString(key, defaultStr);
    }

    /**
     * Same effect as putInt; storeLong likewise matches putLong.
     */
    public static void storeInt(Context mContext, String key, int val) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putInt(key, val);
        editor.apply();
    }

    public static void storeLong(Context mContext, String key, long val) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putLong(key, val);
        editor.apply();
    }

    public static int getIntOrDefault(Context mContext, String key, int defaultInt) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.getInt(key, defaultInt);
    }

    /**
     * Returns defaultLong only when the key is absent.
     */
    public static long getLongOrDefault(Context mContext, String key, long defaultLong) {
        SharedPreferences s = mContext.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return s.getLong(key, defaultLong);
    }

}
