/*
 * Holds process-wide static settings and two shared lists for the app. Most flags return fixed
 * values, so any code elsewhere that branches on them is decided here. openMode, launchCount and
 * installCount are mutable statics. getDownLoadData works as a find-or-create cache over
 * downLoadList, and getApkList hands out the live apkList that other screens read.
 */
package com.taldalia.Avatar;

import android.content.Context;

import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.data.DownLoadData;

import java.util.ArrayList;

import demo.example.com.libex.log.LogUtil2;

public class AppConfig {

    public static boolean isNotifyEnabled() {
        return false;
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    // 开启应用的模式，0 为单开
    public static int openMode = 2;

    // 单开
    public static boolean isSingleOpen() {
        // True only in open mode 0, which the server's demo state may set.
        if (openMode == 0) {
            return true;
        }

        return false;
    }

    public static int launchCount = 0;
    public static int installCount = 0;

    public static boolean isHintRequired() {
        // Follows isLoginRequired, which now returns false.
        return isLoginRequired();
    }

    public static final String[] socialPackages = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.immomo.momo",
    };

    public static final String[] otherPackages = {
            "com.p1.mobile.putong",
    };

    public static boolean isCheckEnabled() {
        return false;
    }

    // 多开版本返回 0，否则返回 1
    public static int getOpenType() {
        // Compares two equal literals, so this is always 0. For the same reason isDuoKai is always
        // true, isDanKai is always false, and getMainLayout always picks activity_main_page_wei.
        return "duokai".equals("duokai") ? 0 : 1;
    }

    public static boolean isAutoInstall() {
        return false;
    }

    // 下载数据存储，带缓存
    private static ArrayList<DownLoadData> downLoadList = new ArrayList<DownLoadData>();

    /**
     * Linear search, where a hit depends on DownLoadData.equals accepting the String argument. On
     * a miss a new entry is built and appended, so each miss grows the list by one. Later calls
     * with the same key get that entry back only if equals matches.
     */
    public static DownLoadData getDownLoadData(String packageName, String orgName) {
        LogUtil2.logDebug("MyData getDownLoadData>>" + packageName);
        for (DownLoadData data : downLoadList) {
            if (data.equals(packageName)) {
                LogUtil2.logDebug("MyData getDownLoadData HAVE>>" + packageName);
                return data;
            }
        }

        DownLoadData data = new DownLoadData(packageName, orgName);
        downLoadList.add(data);
        LogUtil2.logDebug("MyData getDownLoadData NEW>>" + packageName);

        return data;
    }

    public static void addDownLoadData(DownLoadData data) {
        // Appends with no duplicate check, so an entry already present is added again.
        downLoadList.add(data);
    }

    public static boolean isDuoKai() {
        return "duokai".equals("duokai");
    }

    public static boolean isDanKai() {
        return "duokai".equals("dankai");
    }

    public static boolean isBatchEnabled() {
        return true;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isUpdateForced() {
        return false;
    }

    private static ArrayList<ApkItem> apkList = new ArrayList<ApkItem>();

    // UI界面模式的参数
    public static int getMainLayout() {
        return getOpenType() == 1 ? R.layout.activity_main_page_mo : R.layout.activity_main_page_wei;
    }

    public static boolean isPayEnabled() {
        return false;
    }

    public static boolean isAdShown() {
        return false;
    }

    public static boolean isLoginRequired() {
        return false;
    }

    public static boolean isTipShown() {
        return false;
    }

    /**
     * When set, free user IDs are filled: a new copy with no given ID takes the lowest free one,
     * and the GM list shows a placeholder for each missing one.
     */
    public static boolean isUserIdGapFilled() {
        return false;
    }

    public static boolean isCacheEnabled() {
        return false;
    }

    public static boolean isAutoAddEnabled() {
        return false;
    }

    public static ArrayList<ApkItem> getApkList() {
        // Returns the list object itself, not a copy. Entries added or removed through it are seen
        // by every caller, such as the filtering in AddMultiActivity.
        return apkList;
    }

    public static boolean isRootAllowed() {
        return false;
    }

    public static int getDefaultIndex() {
        return -1;
    }

    public static int getZeroCode() {
        return 0;
    }
}
