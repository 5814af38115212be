/*
 * Installs, clones and describes apps managed by LibCore. createPlugin uses AppConfig limits and
 * install counts to choose between installing at once, opening the payment screen and showing a
 * toast. Installs run on a worker thread in installPluginPackage, which either installs an APK
 * file or adds another user to an already installed package, and then reports the result by
 * broadcast. doPendingUpdate restores per-user installs once, from the user XML files under the
 * virtual root. getItem and its builders create ApkItem display entries and keep them in a static
 * map keyed by package, user and state, so callers share and change the same objects.
 */
package com.taldalia.Avatar.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.common.util.BitmapUtils;
import com.common.util.DialogUtils;
import com.common.util.StringUtils;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VirtualEnvironment;
import com.lh.magic.os.VirtualUserManager;
import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.RealPayActivity;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.taldalia.Avatar.untils.VersionUtils;

import demo.example.com.libex.database.AppInfoCache;
import demo.example.com.libex.database.LibDBManager;
import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PluginUtils {

    /**
     * Pairs the user id taken from one XML file name with the package names listed in that file.
     */
    private static class UserPackages {
        int userId;
        List<String> packageNames;
    }

    /**
     * @param packageName app包名
     */
    private static void enableAppSource(Context context, String packageName) {
        // Installs the host copy of the package into LibCore from its APK path with flag value 40;
        // if the host has no such package, nothing happens.
        PackageInfo packageMeta = PackageUtils.findPackageInfo(context,
                packageName, false);
        if (packageMeta != null) {
            LibCore.get().installPackage(packageMeta.applicationInfo.sourceDir,
                    40);
        }
    }

    // base.apk 不存在时，取已安装应用的 publicSourceDir
    private static File getPublicSourceFile(File dir, String packageName) {
        File sourceFile = null;
        if (!new File(dir, "base.apk").exists()) {
            ApplicationInfo info = null;
            try {
                info = LibCore.get().getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装时保持为 null
            }
            Log.d("AVATAR_LOG", "PluginUtils preloadAllApps ApplicationInfo>>" + info);
            if (info != null && info.publicSourceDir != null) {
                sourceFile = new File(info.publicSourceDir);
            }
        }
        return sourceFile;
    }

    private static void initPlugins(Context context) {
        readUserList(context);
    }

    private static boolean isPackageAbsent(String appPath) {
        // True when LibCore returns no installed-app record for this name with a second argument
        // of 0.
        return LibCore.get().getInstalledAppInfo(appPath, 0) == null;
    }

    /**
     * @param userID 启动的用户ID
     * @param packageName 需要启动的app包名package name
     */
    private static void installForUser(int userID, String packageName) {
        // A missing user is created first and named with the id plus one, e.g. user 2 is named
        // "3". A failed creation throws IllegalStateException to the caller.
        if (VirtualUserManager.get().getUserInfo(userID) == null) {
            String name = Integer.toString(userID + 1);
            if (VirtualUserManager.get().createUser(name, 2) == null) {
                throw new IllegalStateException();
            }
        }
        LibCore.get().installPackageAsUser(userID, packageName);
    }

    private static void readUserList(Context context) {
        // User files live under the virtual root's data/system/users directory; if that directory
        // is missing, this is only logged and nothing is restored.
        String root = VirtualEnvironment.getRootDirectory().getAbsolutePath();
        String dirPath = root + "/data/system/users";
        Log.d("AVATAR_LOG", "PluginUtils readUserListLocked dirPath>>" + dirPath);
        File dir = new File(dirPath);
        if (!dir.exists()) {
            Log.d("AVATAR_LOG",
                    "PluginUtils readUserListLocked !userDir.exists>>"
                            + dir.getAbsolutePath());
        } else {
            File[] files = dir.listFiles();
            // An empty or null directory listing ends the restore with nothing done.
            if (files == null || files.length <= 0) {
                return;
            }
            // Sorted, so 0.xml comes first and a package that user 0 lists is never seen first in
            // another user's file.
            Arrays.sort(files);

            ArrayList<UserPackages> userPackagesNameList = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                Log.d("AVATAR_LOG", "PluginUtils readUserListLocked fileName>>"
                        + fileName);
                String ext = ".xml";
                // Computed for every file but used only after the .xml suffix check, so a short
                // name never reaches substring with a negative end.
                int fileNameLength = fileName.length() - ext.length();

                // Only names that end in .xml and do not contain "user" are treated as per-user
                // files, e.g. "3.xml" gives user 3.
                if (file.getName().endsWith(ext)
                        && !file.getName().contains("user")) {
                    try {
                        String id = file.getName().substring(0, fileNameLength);
                        Log.d("AVATAR_LOG", "PluginUtils readUserListLocked id>>"
                                + id);

                        // A name that is not a number, e.g. "a.xml", throws NumberFormatException;
                        // the catch below logs it and skips that file.
                        int userId = Integer.parseInt(id);
                        Log.d("AVATAR_LOG",
                                "PluginUtils readUserListLocked userId>>"
                                        + userId);

                        List<String> pkgNameList = parsePackageNames(file);
                        UserPackages userPackages = new UserPackages();
                        userPackages.userId = userId;
                        userPackages.packageNames = pkgNameList;
                        userPackagesNameList.add(userPackages);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("AVATAR_LOG",
                                "PluginUtils readUserListLocked Exception>>"
                                        + e);
                    }
                }
            }

            // Holds each package name from the first time it appears in any file, so the host APK
            // is installed once per package however many users list it.
            ArrayList<String> tempList = new ArrayList<>();
            for (UserPackages apps : userPackagesNameList) {
                if (apps.packageNames != null && apps.packageNames.size() > 0) {
                    for (String packageName : apps.packageNames) {
                        Log.d("AVATAR_LOG",
                                "PluginUtils readUserListLocked pkgNameList>>userID:"
                                        + apps.userId + ";pkgName:"
                                        + packageName);

                        // True only on a package's first appearance in the sorted file order.
                        boolean shouldBeKeepAlive = false;
                        if (!tempList.contains(packageName)) {
                            tempList.add(packageName);
                            shouldBeKeepAlive = true;

                            enableAppSource(context, packageName);
                        }

                        // User 0 gets no per-user install. When a package is first seen in another
                        // user's file, user 0 does not list it, so its copy from the install is removed.
                        if (apps.userId != 0) {
                            // Adds this user's copy. A failed user creation throws out of this
                            // method and leaves the remaining packages unprocessed.
                            installForUser(apps.userId, packageName);

                            if (shouldBeKeepAlive) {
                                uninstallForUser(packageName, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    // 读取用户文件中所有 <packagename> 节点的文本
    private static List<String> parsePackageNames(File xmlFile) {
        Log.d("AVATAR_XML", "PluginUtils ParserUserInfo >>" + xmlFile);
        List<String> pkgNameList = new ArrayList<>();
        AtomicFile atomicFile = new AtomicFile(xmlFile);
        FileInputStream stream = null;
        try {
            stream = atomicFile.openRead();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);

            // Skips everything before the root element; a document with no element returns the
            // empty list.
            int type = parser.next();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                Log.d("AVATAR_XML", "PluginUtils ParserUserInfo type>>" + type);
                type = parser.next();
            }
            if (type != XmlPullParser.START_TAG) {
                return pkgNameList;
            }
            Log.d("AVATAR_XML",
                    "PluginUtils ParserUserInfo >>" + xmlFile);

            // Walks the rest of the document and collects the text of each packagename element at
            // any depth, in document order; other elements are ignored.
            while (true) {
                type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                Log.d("AVATAR_XML", "PluginUtils parser.getName() >>" + parser.getName());
                if (type == XmlPullParser.START_TAG
                        && parser.getName().equals("packagename")) {

                    // nextText leaves the parser on the closing tag, so the next loop step moves
                    // past this element.
                    String pkgName = parser.nextText();
                    Log.d("AVATAR_XML",
                            "PluginUtils parser.pkgName() >>" + pkgName);

                    pkgNameList.add(pkgName);
                }
            }


        } catch (Exception e) {
            // A read or parse failure is only logged, and the names collected before it are still
            // returned, e.g. two names read before a malformed third element.
            Log.d("AVATAR_XML", "PluginUtils ParserUserInfo Exception>>" + e);
            e.printStackTrace();
        } finally {

            Log.d("AVATAR_XML",
                    "PluginUtils ParserUserInfo finally>>");

            // The stream is closed on every path, including the early return for a document with
            // no element.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pkgNameList;
    }

    /**
     * @param context 传入的上下文
     * @param filePath apk文件的绝对路径
     * @param needRealPay 是否需要支付？
     * @param needCheck 是否需要检查？
     * @param autoCreate 是否需要自动创建
     * @param deletable 是否需要删除？
     * @param userID 传入的用户ID，0主用户，1第一个分身，...依次类推。
     */
    private static void createPluginAsync(final Context context, final String appLabel, final String packageName, final String filePath, final String recommendVersion, final boolean needRealPay, final boolean needCheck, final boolean deletable, final boolean autoCreate, final int userID) {

        // 添加应用
        if (!deletable && isPackageAbsent(packageName)) {
            // The loading dialog is shown on the calling thread, and only for a non-deletable
            // package that is not yet installed; this method does not dismiss it.
            DialogUtils.showLoadingDialog(context, null, context.getResources().getString(R.string.adding));
        }

        // The install runs on a new thread. Any exception, including the IllegalStateException
        // thrown for a failed install, becomes a failure broadcast for the package and label.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil2.logDebug("PluginUtils createPluginReal>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    installPluginPackage(context, appLabel, packageName, filePath, recommendVersion, needRealPay, needCheck, deletable, autoCreate, userID);
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginBroadcast.sendPluginBroadcast(context, packageName, appLabel, false);
                }
            }
        }).start();
    }

    private static void unloadPackage(String appPath) {
        try {
            // Delegates to LibCore.optimizePackage and logs an IOException instead of passing it
            // on.
            LibCore.get().optimizePackage(appPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param packageName 包名
     * @param version 推荐版本
     */
    private static void installPluginPackage(Context context, String appName, String packageName, String filePath, String version, boolean needRealPay, boolean needCheck, boolean deletable, boolean autoCreate, int userID) {

        LogUtil2.logDebug("createPluginRealNew createPluginRealNew update>>" + deletable);
        // 安装插件App
        int flags = (needRealPay ? 40 : 8);
        if (deletable) {
            flags |= 4;
        }
        // 创建应用
        int userId = 0;

        // A non-deletable package that LibCore already has gets another user instead of a fresh
        // install. Every other call, including each deletable one, installs the APK file and
        // leaves userId at 0.
        if (!deletable && LibCore.get().isAppInstalled(packageName)
                && LibCore.get().getInstalledAppInfo(packageName, 0) != null) {
            InstalledAppInfo info = LibCore.get().getInstalledAppInfo(packageName, 0);
            if (null != info) {
                // User ids that already hold this package; a new id is appended after the last
                // entry, e.g. [0, 1, 2] gives 3.
                int[] idx = info.getInstalledUsers();
                int preId = -1;

                if (AppConfig.isUserIdGapFilled()) {
                    // 未指定用户时，取已安装用户ID中的第一个空位
                    if (-1 == userID) {
                        // Finds the first gap by comparing each id with the previous one, starting
                        // from -1. With [0, 1, 3], the step from 1 to 3 is larger than 1, so
                        // userID becomes 2.
                        for (int i : idx) {
                            LogUtil2.logDebug("createPluginRealNew installPackage userID>>" + i + ">preId>" + preId);

                            if ((i - preId) > 1) {
                                userID = preId + 1;
                                break;
                            } else {
                                preId = i;
                            }
                        }
                    }
                    // A userID passed in by the caller is used as is; only -1 triggers the gap
                    // search.
                    userId = userID;

                    // If no gap is found, e.g. with [0, 1, 2], the id after the last entry is
                    // used, here 3; an empty array gives 0.
                    if (-1 == userId) {
                        if (idx.length > 0) {
                            userId = idx[idx.length - 1] + 1;
                        } else {
                            userId = 0;
                        }
                    }
                } else {
                    // Without gap filling, the caller's userID is ignored and the id after the
                    // last entry is used; an empty array leaves 0.
                    if (idx.length > 0) {
                        userId = idx[idx.length - 1] + 1;
                    }
                }

                LogUtil2.logDebug("createPluginRealNew installPackage userID>>" + userId);

                // Creates the target user if it does not exist, named with the id plus one, and
                // throws IllegalStateException if that fails.
                if (VirtualUserManager.get().getUserInfo(userId) == null) {
                    String name = Integer.toString(userId + 1);
                    if (VirtualUserManager.get().createUser(name, 2) == null) {
                        throw new IllegalStateException();
                    }
                }

                LogUtil2.logDebug("createPluginRealNew installPackage installPackageAsUser>>" + packageName);
                // A false result throws, and the worker thread in createPluginAsync turns that
                // into a failure broadcast.
                if (!LibCore.get().installPackageAsUser(userId, packageName)) {
                    throw new IllegalStateException();
                }
            }
        } else {
            LogUtil2.logDebug("createPluginRealNew installPackage apkFile>>" + filePath);
            LogUtil2.logDebug("createPluginRealNew installPackage flags>>" + flags);

            // Installs from the APK path with the computed flags; an unsuccessful result throws
            // before the version is recorded.
            if (!LibCore.get().installPackage(filePath, flags).isSuccess) {
                throw new IllegalStateException();
            }

            VersionUtils.recordVersion(packageName, version);
        }

        // Runs after a file install, and after a clone install that ended up on user 0.
        if (userId == 0) {
            unloadPackage(packageName);
        }

        // 创建应用
        if ((!deletable && needCheck) || autoCreate) {
            PackageUtils.findPackageInfo(context,
                    packageName, false);

            // The success broadcast carries the app name with the user number appended, e.g.
            // "Name1" for user 0 and "Name3" for user 2. It is sent only for a checked
            // non-deletable install or when autoCreate is set.
            PluginBroadcast.sendPluginBroadcast(context, packageName, appName + (userId + 1), true);
        }
    }

    /**
     * Lets callers subclass LibCore.PackageObserver through this class and pass it to the register
     * and unregister methods below.
     */
    public static abstract class AppPackageObserver extends LibCore.PackageObserver {
    }

    public static void registerPackageObserver(AppPackageObserver observer) {
        LibCore.get().registerObserver(observer);
    }

    public static void unregisterPackageObserver(AppPackageObserver observer) {
        LibCore.get().unregisterObserver(observer);
    }

    public static void uninstallForUser(String packageName, int userId) {
        // Delegates to LibCore.setPackageState with the package and user id; readUserList uses it
        // to drop user 0's copy.
        LibCore.get().setPackageState(packageName, userId);
    }

    /**
     * 加载安装好的副本APP列表。
     *
     * @param context
     * @param appList
     */
    public static void loadPluginApps(Context context, ArrayList<ApkItem> appList) {
        LogUtil2.logDebug("PluginUtils getPluginApps START>>>");
        // Lists apps installed in LibCore with argument 0; a null or empty result leaves appList
        // unchanged.
        List<InstalledAppInfo> installedAppPlugins = LibCore.get().getInstalledApps(0);
        if (installedAppPlugins == null || installedAppPlugins.size() == 0) {
            return;
        }

        for (InstalledAppInfo appInfo : installedAppPlugins) {
            // One entry per user that holds the app. getItem returns the shared cached object for
            // that package, user and state 0, and setData updates it in place.
            for (int userId : appInfo.getInstalledUsers()) {
                ApkItem item = getItem(context, appInfo.packageName, userId, 0);
                LogUtil2.logDebug("PluginUtils getPluginApps getApkItem>>>" + item.mPackageName + "[" + item
                        .userID + "]");

                item.setData(context, appInfo);
                // Entries are only appended and the list is not cleared first, so calling this
                // twice on the same list adds the same objects twice.
                appList.add(item);
            }
        }
    }

    /**
     * 更新相关APP的部分信息；
     *
     * @param context
     * @param appList
     * @param appPath
     */
    public static void refreshPluginApps(Context context, ArrayList<ApkItem> appList, String appPath) {
        LogUtil2.logDebug("PluginUtils GGGG getPluginApps START>>>");
        // The list is filled first, so the match below is found among current installs.
        loadPluginApps(context, appList);

        for (ApkItem item : appList) {
            // Only the first entry whose package equals appPath is handled.
            if (item.mPackageName.equals(appPath)) {
                // True means a reinstall from the host copy has been started and the list is
                // rebuilt; otherwise the entry is removed.
                boolean updated = recreateIfNeeded(context, item);
                if (updated) {
                    appList.clear();
                    loadPluginApps(context, appList);
                } else {
                    appList.remove(item);
                }

                // Breaking right after the list is cleared or shortened stops the for-each
                // iterator, which could otherwise throw ConcurrentModificationException on its
                // next step.
                break;
            }
        }
    }

    public static void createTestPlugin(Context context) {
        // Fixed values for a manual test: a paid, unchecked, non-deletable install of an APK on
        // external storage as user 0.
        final String TEST_APK_FILE = "sdcard/app-debug.apk";
        final String TEST_APK_NAME = "test";
        final String TEST_APK_PKG = "com.example.sample.testapp";
        final boolean TEST_APK_REAL = true;
        final boolean TEST_APK_CHK = false;
        final boolean TEST_APK_DEL = false;
        final boolean TEST_APK_AUTO = false;
        final int TEST_APK_USER_ID = 0;

        boolean checked = TEST_APK_CHK;
        createPluginAsync(context, TEST_APK_NAME, TEST_APK_PKG,
                TEST_APK_FILE, "1",
                TEST_APK_REAL, checked, TEST_APK_DEL, TEST_APK_AUTO,
                TEST_APK_USER_ID);
    }

    /**
     * @param context
     * @param appName apk命名
     * @param appPath apk包名；
     * @param apkFile apk文件的绝对路径
     * @param fv 推荐版本
     * @param needRealPay 是否需要支付？
     * @param userID 传入的用户ID，0主用户，1第一个分身，...依次类推。-1为自增创建。
     */
    private static void startRealPayActivity(Context context, String appName, String appPath, String apkFile, String fv, boolean needRealPay, int userID) {
        // RealPayActivity receives every install argument except needCheck, deletable and
        // autoCreate. create is always true, and userID is sent under the key mGmId.
        Intent intent = new Intent(context, RealPayActivity.class);
        intent.putExtra("apkName", appName);
        intent.putExtra("packageName", appPath);
        intent.putExtra("apkFile", apkFile);
        intent.putExtra("flag", needRealPay);
        intent.putExtra("version", fv);
        intent.putExtra("create", true);
        intent.putExtra("mGmId", userID);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param appName apk命名
     * @param appPath apk包名；
     * @param apkFile apk文件的绝对路径
     * @param fv 推荐版本
     * @param needRealPay 是否需要支付？
     * @param needCheck 是否需要检查？
     * @param deletable 是否需要删除？
     * @param autoCreate 是否需要自动创建
     * @param userID 传入的用户ID，0主用户，1第一个分身，...依次类推。-1为自增创建。
     */
    public static void createPlugin(Context context, String appName, String appPath,
                                    String apkFile, String fv, boolean needRealPay,
                                    boolean needCheck, boolean deletable, boolean autoCreate, int userID) {
        // With isHintRequired set, every check is skipped and the install starts straight away.
        if (AppConfig.isHintRequired()) {

            createPluginAsync(context, appName, appPath, apkFile, fv,
                    needRealPay, needCheck,
                    deletable, autoCreate, userID);
        } else {
            LogUtil2.logDebug("createPlugin needCheck>>>" + needCheck);
            if (needCheck) {
                // 此处经常用到，e.g. 已经安装了２个分身APP，此时新建一个apk，这里则返回２；
                int installedCount = countInstalledPackage(appPath);
                LogUtil2.logDebug("createPlugin count>>>" + installedCount);

                // The count is checked only when the tip flag is off or the count is below the
                // getDefaultIndex limit; otherwise a toast shows the limit, e.g. with a limit of 3
                // and 3 copies installed.
                if (!AppConfig.isTipShown() || installedCount < AppConfig.getDefaultIndex()) { // 限制最大创建数
                    // With auto-add on and at least one copy installed, only the HasMake toast is
                    // shown.
                    if (!AppConfig.isAutoAddEnabled() || installedCount <= 0) {
                        int freeCount = AppConfig.getZeroCode();

                        int diff = 0;
                        if (isMainApp(context, appPath)) {
                            // A main app always gets at least one free copy. With a zero code of
                            // 0, diff is 1, so the first copy installs and the second opens the
                            // payment screen; another app with 0 free copies goes to payment even
                            // for the first.
                            diff = Math.max(freeCount, 1);
                        } else {
                            diff = freeCount;
                        }

                        // Installs while fewer copies exist than the free allowance, e.g. 1
                        // installed with diff 2; otherwise the payment screen receives the
                        // arguments.
                        if (installedCount - diff < 0) {
                            createPluginAsync(context, appName, appPath, apkFile, fv,
                                    needRealPay, needCheck,
                                    deletable, autoCreate, userID);
                        } else {
                            startRealPayActivity(context, appName, appPath, apkFile, fv, needRealPay, userID);
                        }
                    } else {
                        GmToast.showToastWithDuration(context, context.getResources().getString(
                                R.string.HasMake), Toast.LENGTH_SHORT);
                    }
                } else {
                    GmToast.showToastWithDuration(context, String.format(context.getResources().getString(
                            R.string.gm_max_create_tip), AppConfig.getDefaultIndex()), Toast.LENGTH_LONG);
                }
            } else {
                // With needCheck false, the install runs without any limit or payment check.
                createPluginAsync(context, appName, appPath, apkFile, fv,
                        needRealPay, needCheck,
                        deletable, autoCreate, userID);
            }
        }
    }

    /**
     * 是否为主APP；
     *
     * @param context
     * @param appPath
     * @return
     */
    private static boolean isMainApp(Context context, String appPath) {
        // Open type 0 matches the package against AppConfig.socialPackages. Type 1 matches the
        // main package resource, or the second one when isUpdateForced is true. Any other type
        // gives false.
        if (AppConfig.getOpenType() == 0) {
            for (String pkg : AppConfig.socialPackages) {
                if (pkg.equals(appPath)) {
                    return true;
                }
            }
        } else if (AppConfig.getOpenType() == 1) {
            if (appPath.equals(context.getResources().getString(R.string.main_app_pkg)) ||
                    (AppConfig.isUpdateForced() &&
                            appPath.equals(context.getResources().getString(R.string.second_app_pkg)))) {
                return true;
            }
        }

        return false;
    }

    private static int countInstalledPackage(String packageName) {
        int count = 0;
        // Counts entries in AppConfig's list with this package; entries with a null package are
        // skipped, and 0 is returned when none match.
        for (ApkItem item : AppConfig.getApkList()) {
            if (item.mPackageName != null && item.mPackageName.equals(packageName)) {
                count++;
            }
        }

        return count;
    }

    /**
     * 宿主中仍安装该应用时重新创建，返回是否已重新创建。
     *
     * @param context
     * @param item
     * @return Boolean
     */
    private static boolean recreateIfNeeded(Context context, ApkItem item) {

        LogUtil2.logDebug("LoadingUtils needRecreate>>" + item.mLabel);
        boolean recreated = false;
        // Looks the package up in the host with true as the third argument; null means the host no
        // longer has it, so nothing is reinstalled.
        PackageInfo mPckg = PackageUtils.findPackageInfo(context,
                item.mPackageName, true);

        if (null == mPckg) {
            LogUtil2.logDebug("LoadingUtils needRecreate>>" + item.mLabel +
                    context.getResources().getString(R.string.app_has_deleted));
        } else {
            // Reinstalls from the host APK path and version with needRealPay true, needCheck
            // false, deletable true and userID -1. Because deletable is true, installPluginPackage
            // takes the file-install branch with flags 44.
            createPlugin(context,
                    item.mRealName,
                    mPckg.packageName,
                    mPckg.applicationInfo.sourceDir,
                    mPckg.versionName, true, false, true, false, -1);
            // Both paths through createPlugin run the install on a background thread, so true
            // means the install has started, not that it has finished.
            recreated = true;
        }

        return recreated;
    }


    public static void doPendingUpdate(Context context) {
        // A missing preference reads as 1, so the first run restores the per-user installs.
        int doForUpdate = SharedDataUtils.getIntOrDefault(context, "preDoForUpdate", 1);
        Log.d("AVATAR_LOG", "PluginUtils preDoForUpdate preDoForUpdate>>" + doForUpdate);

        if (doForUpdate != 0) {
            // 初始化插件
            initPlugins(context);

            //只初始化一次即可，应该将preDoForUpdate置为0，然后保存sharedpreferences;
            doForUpdate = 0;
            // Written only after readUserList returns; if it throws, the flag stays set and the
            // restore is tried again on the next call.
            SharedDataUtils.putInt(context, "preDoForUpdate", doForUpdate);
        }
    }

    /*
     * ApkItem entries, built and cached per package, user id and state. Two configurable package
     * names can get fixed labels and have their icons cached.
     */
    private static String specialPkgName;

    private static String specialPkgLabel;

    private static String secondPkgName;

    private static String secondPkgLabel;

    // 键为 包名_userId_mRealState
    private static HashMap<String, ApkItem> cache = new HashMap<>();

    public static ApkItem getItem(Context context, String pkgName, int userId, int mRealState) {
        // Both builders read and write the same cache with the same key, so an item built by one
        // is returned unchanged by the other.
        return AppConfig.isCacheEnabled()
                ? buildItemSimple(context, pkgName, userId, mRealState) : buildItem(context, pkgName, userId, mRealState);
    }

    public static ApkItem createItem(Context context, String label, int iconRes, String pkgName, int userId) {
        // State 1 selects the cached entry for this package and user. The fields set below change
        // that shared object, so later getItem calls with the same key see them.
        ApkItem item = getItem(context,  pkgName, userId, 1);
        item.mIconId = iconRes;
        item.mRealName = label;
        // userId -1 keeps the plain label; otherwise the user number is appended, e.g. user 1
        // gives the label plus "2".
        if (userId == -1) {
            item.mLabel = label;
        } else {
            item.mLabel = label + (userId + 1);
        }
        item.mPackageName = pkgName;
        item.mRealName = label;
        item.userID = userId;
        return item;
    }


    public static void clearCache() {
        // Drops every cached item, so the next getItem rebuilds it and picks up new special or
        // second package settings.
        cache.clear();
    }

    private static ApkItem buildItem(Context context, String pkgName, int userId, int mRealState) {
        // The key has the form package_user_state, e.g. "pkg_1_0"; a hit returns the stored object
        // without refreshing any field.
        String key = pkgName + "_" + userId + "_" + mRealState;
        ApkItem pluginItem = cache.get(key);
        if (pluginItem == null) {
            pluginItem = new ApkItem();
            pluginItem.mPackageName = pkgName;
            pluginItem.userID = userId;
            pluginItem.mRealState = mRealState;

            // Called first, so any label already on the item afterwards skips the lookups below.
            pluginItem.getUserSetInfo(context);

            // Only a user 0 item with no label consults the saved database record, then the
            // special and second package labels.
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
            // If there is still no label, falls back to the host label with the user number
            // appended.
            if (StringUtils.isNullOrEmpty(pluginItem.mLabel)) {
                pluginItem.mLabel = getPluginLabel(context, pkgName, userId);
            }

            // Only state 0 items get an icon file, and only when no icon path is known yet.
            if ((mRealState == 0) && ((pluginItem.mIconPath == null) || (pluginItem.mIconPath.length() == 0)) ) {
                pluginItem.mIconPath = cacheIcon(context, pluginItem);
            }

            // A state 0 item with an icon path is saved to the database with its label, so a later
            // user 0 build can read it back.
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

            // The item is new here, so this check sees ApkItem's default for mRealName; the host
            // label is used when the host has the package.
            if (StringUtils.isNullOrEmpty(pluginItem.mRealName)) {
                PackageInfo packageInfo = PackageUtils.findPackageInfo(context, pkgName, false);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    pluginItem.mRealName = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                }
            }

            // This builder sets only the real name, with no label or icon path.
            cache.put(key, pluginItem);
        }

        return pluginItem;
    }

    /**
     *  缓存图标路径
     */
    private static String cacheIcon(Context context, ApkItem pluginItem) {
        String path = null;
        // Only three fixed package names and the configured special and second packages get an
        // icon file; any other package returns null.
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
        // Returns the empty string when the host has no such package or label.
        if ((pluginInfo != null) && (pluginInfo.applicationInfo != null)) {
            CharSequence label2 = context.getPackageManager().getApplicationLabel(pluginInfo.applicationInfo);
            LogUtil2.logDebugTagged("LEE_EE", "PluginUtils getPluginApps CharSequence>>>" + label2);
            if (label2 != null) {
                pluginLabel = label2.toString();
                if (userId >= 0) {
                    // userId + 1 is computed before the concatenation, so user 2 appends "3", not
                    // "21"; a negative id leaves the bare host label.
                    pluginLabel += userId + 1;
                }
            }
        }
        return pluginLabel;
    }

    public static void resolveLabel(ApkItem pluginItem) {
        // Only user 0 items with a package are relabelled; all others keep their label.
        if ((pluginItem.mPackageName != null) && (pluginItem.userID == 0)) {
            if ((specialPkgName != null) && (specialPkgName.equals(pluginItem.mPackageName))) {
                pluginItem.mLabel = specialPkgLabel;
            } else if ((secondPkgName != null) && (secondPkgName.equals(pluginItem.mPackageName))) {
                pluginItem.mLabel = secondPkgLabel;
            } else {
                // Any other package gets its real name plus "1", since userID is 0 here.
                pluginItem.mLabel = pluginItem.mRealName + (pluginItem.userID + 1);
            }
        }
    }

    public static void setSpecialPackage(String label, String packageName) {
        // Static settings. Items already in the cache keep their old label until clearCache runs.
        specialPkgName = packageName;
        specialPkgLabel = label;
    }


    public static void setSecondPackage(String label, String packageName) {
        secondPkgLabel = label;
        secondPkgName = packageName;
    }
}
