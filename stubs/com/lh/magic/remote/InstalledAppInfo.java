// Stand-in for the virtual-app engine (com.lh.magic), which is not available: a package held by the engine and the
// users that have a copy of it.
package com.lh.magic.remote;

import android.content.pm.ApplicationInfo;

public class InstalledAppInfo {
    public String packageName;
    public String apkPath;
    private final int[] users;
    private final ApplicationInfo appInfo;

    public InstalledAppInfo(String packageName, String apkPath, int[] users, ApplicationInfo appInfo) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.users = users;
        this.appInfo = appInfo;
    }

    /** User ids holding a copy, sorted ascending. */
    public int[] getInstalledUsers() {
        return users.clone();
    }

    /** Null when that user has no copy. */
    public ApplicationInfo getApplicationInfo(int userId) {
        for (int u : users) {
            if (u == userId) {
                return appInfo;
            }
        }
        return null;
    }
}
