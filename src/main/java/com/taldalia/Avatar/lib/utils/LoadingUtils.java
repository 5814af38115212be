/*
 * Decides how to open a cloned app described by an ApkItem and keeps its plugin copy in step with
 * the system install. launch needs LibCore to report the app installed, otherwise it only shows a
 * toast. When isPluginReady is true it starts the app through ActivityManagerClient; otherwise it
 * opens LoadingActivity with EXTRA_PACKAGE and EXTRA_USER set. needRecreate compares the system
 * package's versionName with the plugin's recorded version and calls PluginUtils.createPlugin when
 * they differ or no launch intent exists.
 */
package com.taldalia.Avatar.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.client.manager.ActivityManagerClient;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.lib.activity.LoadingActivity;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.VersionUtils;

import demo.example.com.libex.log.LogUtil2;

public class LoadingUtils {
    public static final String EXTRA_PACKAGE = "PACKAGE_ARGUMENT";
    public static final String EXTRA_INTENT = "KEY_INTENT";
    public static final String EXTRA_USER = "KEY_USER";


    public static void launch(Context context, ApkItem apkItem) {
        if (LibCore.get().isAppInstalled(apkItem.mPackageName)) {
            boolean isHasPlugin = false;
            // An exception from isPluginReady is printed and counted as not ready, which sends the
            // user to the loading screen.
            try {
                isHasPlugin = LibCore.get().isPluginReady(apkItem.mPackageName, apkItem.userID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (isHasPlugin) {
                launchPlugin(apkItem);
            } else {
                startLoadingActivity(context, apkItem);
            }

        } else {
            // need_install is a format string filled with the item's real name.
            GmToast.showToast(context, String.format(context.getResources().getString(R.string.need_install), apkItem.mRealName));
        }

    }

    public static void launchPlugin(ApkItem apkItem) {
        // Does nothing when LibCore has no installed info for the package under user 0; otherwise
        // launches it under apkItem.userID.
        if (LibCore.get().getInstalledAppInfo(apkItem.mPackageName, 0) != null) {
            Intent i = LibCore.get().getLaunchIntent(apkItem.mPackageName, apkItem.userID);
            ActivityManagerClient.get().startActivity(i, apkItem.userID);
        }
    }


    public static boolean hasPlugin(String packageName, int userId) {
        // A plugin counts as present when LibCore can build a launch intent for that package and
        // user.
        return LibCore.get().getLaunchIntent(packageName, userId) != null;
    }


    /**
     * 是否需要重新创建
     *
     * @return -1 应用已被删除，0 无需重新创建，1 已重新创建
     */
    public static int needRecreate(Context context, ApkItem apkItem) {
        LogUtil2.logDebug("LoadingUtils needRecreate>>" + apkItem.mLabel);
        PackageInfo systemPackageInfo = PackageUtils.findPackageInfo(context, apkItem.mPackageName, true);
        if (systemPackageInfo == null) { // 软件已被删除
            LogUtil2.logDebug("LoadingUtils needRecreate>>" + apkItem.mLabel + context.getResources().getString(R.string.app_has_deleted));
            return -1;
        } else { // 未删除则对比版本号，然后启动对应行为
            String versionName = VersionUtils.getPluginVersionName(apkItem.mPackageName);
            LogUtil2.logDebug("LoadingUtils NEED needRecreate VersionUtils version>>" + versionName);
            LogUtil2.logDebug("LoadingUtils NEED needRecreate packageInfo versionName>>" + systemPackageInfo.versionName);
            // Returns 0 only when a launch intent exists and the versions match exactly. For
            // example, plugin "2.1" against system "2.1" gives 0, while "2.1" against "2.2", or no
            // launch intent, falls through to recreation.
            if ((hasPlugin(apkItem.mPackageName, apkItem.userID)) && (versionName.equals(systemPackageInfo.versionName))) {
                return 0;
            } else {
                LogUtil2.logDebug("LoadingUtils NEED needRecreate>>" + apkItem.mLabel);
                // Rebuilds the plugin from the system APK's sourceDir and versionName; the
                // remaining flags and -1 go to PluginUtils unchanged.
                PluginUtils.createPlugin(context, apkItem.mRealName, systemPackageInfo.packageName, systemPackageInfo.applicationInfo.sourceDir, systemPackageInfo.versionName, true, false, true, false, -1);
                return 1;

            }
        }

    }

    private static void startLoadingActivity(Context origin, ApkItem apkItem) {
        Intent intent = new Intent(origin, LoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE, apkItem.mPackageName);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_USER, apkItem.userID);
        origin.startActivity(intent);
    }
}
