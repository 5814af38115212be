package com.taldalia.Avatar.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.common.util.BitmapUtils;
import com.common.util.StringUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.untils.PackageUtils;

import demo.example.com.libex.database.AppInfoCache;
import demo.example.com.libex.database.LibDBManager;
import demo.example.com.libex.log.LogUtil2;

import java.util.HashMap;

/**
 * Builds and caches ApkItem entries per package, user id and state. Two configurable package names
 * can get fixed labels and have their icons cached.
 */
public class PluginUtils2 {

    private static String specialPkgName;

    private static String specialPkgLabel;

    private static String secondPkgName;

    private static String secondPkgLabel;

    // 键为 包名_userId_mRealState
    private static HashMap<String, ApkItem> cache = new HashMap<>();

    /**
     * Both paths read and fill the same cache with the same key format. An entry built by one path
     * is returned unchanged by the other for the same key.
     */
    public static ApkItem getItem(Context context, String pkgName, int userId, int mRealState) {
        return AppConfig.isCacheEnabled()
                ? buildItemSimple(context, pkgName, userId, mRealState) : buildItem(context, pkgName, userId, mRealState);
    }

    public static ApkItem createItem(Context context, String label, int iconRes, String pkgName, int userId) {
        // State 1 is always requested here, so no icon is written to disk or saved to the database
        // on this path. The returned item is the cached instance, so the fields set below also
        // change what later getItem calls return.
        ApkItem item = getItem(context,  pkgName, userId, 1);
        item.mIconId = iconRes;
        item.mRealName = label;
        if (userId == -1) {
            item.mLabel = label;
        } else {
            // Labels are numbered from one: userId 0 gives "label1" and userId 2 gives "label3".
            // Only -1 gets no suffix.
            item.mLabel = label + (userId + 1);
        }
        item.mPackageName = pkgName;
        item.mRealName = label;
        item.userID = userId;
        return item;
    }


    public static void clearCache() {
        cache.clear();
    }

    private static ApkItem buildItem(Context context, String pkgName, int userId, int mRealState) {
        // Key example: "pkg_0_1". Entries never expire except through clearCache, so labels stay
        // as first built until then.
        String key = pkgName + "_" + userId + "_" + mRealState;
        ApkItem pluginItem = cache.get(key);
        if (pluginItem == null) {
            pluginItem = new ApkItem();
            pluginItem.mPackageName = pkgName;
            pluginItem.userID = userId;
            pluginItem.mRealState = mRealState;

            pluginItem.getUserSetInfo(context);

            // The database and the two configured labels are consulted only for user 0, and only
            // when getUserSetInfo left the label empty.
            if ((pluginItem.userID == 0) && ((pluginItem.mLabel == null) || (pluginItem.mLabel.length() == 0))) {
                LibDBManager.initIfNot(context);
                AppInfoCache appInfoCache = LibDBManager.queryAppInfo(pkgName, userId);
                if (appInfoCache != null) {
                    pluginItem.mLabel = appInfoCache.appName;
                    pluginItem.mIconPath = appInfoCache.iconPath;
                } else {
                    if ((specialPkgName != null) && (specialPkgName.equals(pkgName))) {
                        pluginItem.mLabel = specialPkgLabel;
                    } else if ((secondPkgName != null) && (secondPkgName.equals(pkgName))) {
                        pluginItem.mLabel = secondPkgLabel;
                    }
                }
            }
            // Falls back to the system label with a user suffix. The label is empty if the package
            // is not found.
            if (StringUtils.isNullOrEmpty(pluginItem.mLabel)) {
                pluginItem.mLabel = getPluginLabel(context, pkgName, userId);
            }

            // Only state 0 items get an icon file. cacheIcon returns null for packages outside its
            // fixed list.
            if ((mRealState == 0) && ((pluginItem.mIconPath == null) || (pluginItem.mIconPath.length() == 0)) ) {
                pluginItem.mIconPath = cacheIcon(context, pluginItem);
            }

            // Persists only when an icon path exists, so a later user 0 build can take both label
            // and icon from the database.
            if ((mRealState == 0) && (pluginItem.mIconPath != null)) {
                LibDBManager.initIfNot(context);
                LibDBManager.saveAppInfo(pluginItem.mPackageName, pluginItem.userID, pluginItem.mLabel, pluginItem.mIconPath);
            }
            cache.put(key, pluginItem);
        }
        return pluginItem;
    }

    private static ApkItem buildItemSimple(Context context, String pkgName, int userId, int mRealState) {
        String key = pkgName + "_" + userId + "_" + mRealState;
        ApkItem pluginItem = cache.get(key);
        if (pluginItem == null) {
            pluginItem = new ApkItem();
            pluginItem.mPackageName = pkgName;
            pluginItem.userID = userId;
            pluginItem.mRealState = mRealState;

            // On this path only the system label is filled in. mLabel, the icon path and user
            // settings are left unset.
            if (StringUtils.isNullOrEmpty(pluginItem.mRealName)) {
                PackageInfo packageInfo = PackageUtils.findPackageInfo(context, pkgName, false);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    pluginItem.mRealName = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                }
            }

            cache.put(key, pluginItem);
        }

        return pluginItem;
    }

    /**
     *  缓存图标路径
     */
    private static String cacheIcon(Context context, ApkItem pluginItem) {
        String path = null;
        // Only a fixed list of packages plus the two configured ones have their icon written to
        // storage.
        if ((pluginItem.mPackageName != null) && (pluginItem.mPackageName.equals("com.tencent.mm") || pluginItem.mPackageName.equals("com.tencent.mobileqq") || pluginItem.mPackageName.equals("com.immomo.momo") || (specialPkgName != null && pluginItem.mPackageName.equals(specialPkgName)) || (secondPkgName != null && pluginItem.mPackageName.equals(secondPkgName)))) {
            Drawable drawable = pluginItem.getIconDrawable(context);

            if (drawable != null) {
                // The file name joins the package name and user id with no separator, e.g. "pkg0"
                // for user 0.
                // Adaptive (non-bitmap) icons are redrawn into a bitmap.
                path = BitmapUtils.saveBitmap(context, ShortcutUtils.drawableToBitmap(context, drawable, false), pluginItem.mPackageName + pluginItem.userID);
            }
        }
        return path;
    }

    private static String getPluginLabel(Context context, String packageName, int userId) {
        PackageInfo pluginInfo = PackageUtils.findPackageInfo(context, packageName, false);
        String pluginLabel = "";
        if ((pluginInfo != null) && (pluginInfo.applicationInfo != null)) {
            CharSequence label2 = context.getPackageManager().getApplicationLabel(pluginInfo.applicationInfo);
            LogUtil2.logDebugTagged("LEE_EE", "PluginUtils getPluginApps CharSequence>>>" + label2);
            if (label2 != null) {
                pluginLabel = label2.toString();
                // Negative user ids get no suffix, and user 0 becomes "Name1".
                if (userId >= 0) {
                    pluginLabel += userId + 1;
                }
            }
        }
        return pluginLabel;
    }

    public static void resolveLabel(ApkItem pluginItem) {
        // Only user 0 items are relabelled; items for other users keep their current label.
        if ((pluginItem.mPackageName != null) && (pluginItem.userID == 0)) {
            if ((specialPkgName != null) && (specialPkgName.equals(pluginItem.mPackageName))) {
                pluginItem.mLabel = specialPkgLabel;
            } else if ((secondPkgName != null) && (secondPkgName.equals(pluginItem.mPackageName))) {
                pluginItem.mLabel = secondPkgLabel;
            } else {
                // userID is 0 here, so the suffix is always "1".
                pluginItem.mLabel = pluginItem.mRealName + (pluginItem.userID + 1);
            }
        }
    }

    /**
     * Items already in the cache keep their old labels until clearCache is called.
     */
    public static void setSpecialPackage(String label, String packageName) {
        specialPkgName = packageName;
        specialPkgLabel = label;
    }


    public static void setSecondPackage(String label, String packageName) {
        secondPkgLabel = label;
        secondPkgName = packageName;
    }

}
