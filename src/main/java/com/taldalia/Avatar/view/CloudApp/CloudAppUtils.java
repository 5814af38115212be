/*
 * Keeps a process-wide registry of CloudAppData, at most one per package name, and drives install
 * and launch through LibCore. createOrGetCloudAppData fills the registry, and getPlugins syncs it
 * with packages LibCore already has installed. installCloudApp marks entries installed and records
 * their version, and launchCloudApp starts an entry, installing it first when asked. isApkValid
 * checks a downloaded archive and copies its version name into the entry. All of this shares one
 * static, unsynchronized list.
 */
package com.taldalia.Avatar.view.CloudApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.client.manager.ActivityManagerClient;
import com.lh.magic.os.VirtualUserManager;
import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.Avatar.untils.VersionUtils;

import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAppUtils {

    /**
     * Created lazily by addCloudApp or getPlugins; while it is null, lookups return null.
     */
    private static ArrayList<CloudAppData> cloudApps;

    //return 0 if the app was started, 1 if it was already running, 2 if it is not installed
    public static int launchCloudApp(Context context, CloudAppData app, boolean installIfReqd) {
        // A null launch intent for the app's package and user is treated as not installed.
        Intent intent = LibCore.get().getLaunchIntent(app.pkgName, app.userId);
        if (intent != null) {
            boolean isRunning = false;
            try {
                isRunning = ActivityManagerClient.get().getService().isAppRunning(app.pkgName, app.userId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The activity is started whether or not the app was already running; isRunning only
            // picks the return value.
            ActivityManagerClient.get().startActivity(intent, app.userId);
            if (!isRunning) return 0;
        } else {
            if (installIfReqd) {
                installCloudApp(context, app.pkgName, app.apkPath, app.versionName, true, false);
                // The recursive call passes false, so there is at most one install attempt; if the
                // launch intent is still null, it returns 2.
                return launchCloudApp(context, app, false);
            } else {
                return 2;
            }
        }
        return 1;
    }

    public static CloudAppData installCloudApp(Context context, String packageName, String apkPath, String verName, boolean updateIfExist, boolean createIfNotExist) {
        CloudAppData cloudApp = CloudAppUtils.createOrGetCloudAppData(packageName);

        // Example: updateIfExist and createIfNotExist both true give 40 | 4 = 44; both false give
        // 8.
        int flags = 8;
        if (updateIfExist) flags = 40;
        if (createIfNotExist) flags = flags | 4;

        // When createIfNotExist is false and LibCore already has the package, it is installed for
        // another user instead of installing the APK again.
        boolean needCreateUser = !createIfNotExist && LibCore.get().isAppInstalled(packageName);
        if (!needCreateUser) {
            //install 
            LibCore.get().installPackage(apkPath, flags);
            cloudApp.versionName = verName;
            VersionUtils.recordVersion(packageName, verName);
        } else {
            //if needCreateUser
            InstalledAppInfo appInfo = LibCore.get().getInstalledAppInfo(packageName, 0);
            if (appInfo != null) {
                int[] userIds = appInfo.getInstalledUsers();
                int userId = 0;
                // The new user id is one past the last installed one: installed users [0, 1] give
                // 2, named "3"; an empty array gives 0, named "1".
                if (userIds.length > 0) userId = userIds[userIds.length - 1] + 1;
                if (VirtualUserManager.get().getUserInfo(userId) == null) {
                    //if new user need create
                    String name = String.valueOf((userId + 1));
                    if (VirtualUserManager.get().createUser(name, 2) == null) {
                        // A failure here, or in installPackageAsUser below, throws before
                        // installed is set.
                        throw new IllegalStateException();
                    }
                }
                boolean success = LibCore.get().installPackageAsUser(userId, packageName);
                if (!success) {
                    throw new IllegalStateException();
                }
                cloudApp.userId = userId;
            }
        }
        cloudApp.installed = true;
        return cloudApp;
    }

    public static void addCloudApp(CloudAppData app) {
        if (cloudApps == null) cloudApps = new ArrayList<CloudAppData>();
        cloudApps.add(app);
    }

    /**
     * Linear scan on exact package name; the first match is returned, and entries made through
     * createOrGetCloudAppData never repeat a package.
     */
    public static CloudAppData getCloudAppData(String pkgName) {
        LogUtil2.logDebug("CloudAppUtils getCloudAppData pkgName>>" + pkgName);
        LogUtil2.logDebug("CloudAppUtils getCloudAppData mPluginAppList.size()>>" + (cloudApps == null ? 0 : cloudApps.size()));
        if (cloudApps != null)
            for (CloudAppData app : cloudApps) {
                LogUtil2.logDebug("CloudAppUtils getCloudAppData appData.mPkgName>>" + app.pkgName);
                if (app.pkgName.equals(pkgName)) return app;
            }
        return null;
    }

    public static boolean isApkValid(Context context, CloudAppData app) {
        LogUtil2.logDebug("CloudAppUtils ifApkValid>>" + app.apkPath);
        boolean found = false;
        // Needs a non-null apkPath; the shown callers check this first.
        File file = new File(app.apkPath);
        if (file.exists()) {
            PackageManager pmgr = context.getPackageManager();
            PackageInfo pkgInfo = pmgr.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pkgInfo != null) {
                // Side effect: overwrites the entry's versionName with the archive's, even when
                // the caller only wanted a check.
                app.versionName = pkgInfo.versionName;
                found = true;
            }
        }
        return found;
    }

    /**
     * Keeps one entry per package, so the download data, the item view and the loading screen all
     * share the same object.
     */
    public static CloudAppData createOrGetCloudAppData(String packageName) {

        LogUtil2.logDebug("CloudAppUtils createOrGetCloudAppData>>" + packageName);
        CloudAppData app = getCloudAppData(packageName);
        if (app == null) {
            LogUtil2.logDebug("CloudAppUtils createOrGetCloudAppData>> appData == null");
            app = new CloudAppData(packageName);
            addCloudApp(app);
        }
        return app;
    }

    public static ArrayList<CloudAppData> getPlugins() {
        LogUtil2.logDebug("CloudAppUtils getPlugins>>>>>>>>>");
        if (cloudApps == null) cloudApps = new ArrayList<CloudAppData>();
        // Every user an app is installed for is checked for a launch intent, and only launchable
        // ones update the entry.
        List<InstalledAppInfo> infos = LibCore.get().getInstalledApps(0);
        LogUtil2.logDebug("CloudAppUtils infos>>>>>>>>>" + infos);
        for (InstalledAppInfo info : infos) {
            LogUtil2.logDebug("CloudAppUtils infos packageName>>>>>>>>>" + info.packageName);
            for (int userId : info.getInstalledUsers()) {
                if (LibCore.get().getLaunchIntent(info.packageName, userId) != null) {
                    CloudAppData app = CloudAppUtils.createOrGetCloudAppData(info.packageName);
                    app.apkPath = info.apkPath;
                    // The entry is shared per package, so with launchable users [0, 2] the last
                    // one, 2, ends up in userId.
                    app.userId = userId;
                    app.versionName = VersionUtils.getPluginVersionName(info.packageName);
                    app.installed = true;
                }
            }
        }
        // Returns the live registry list, so callers see later additions.
        return cloudApps;
    }

}
