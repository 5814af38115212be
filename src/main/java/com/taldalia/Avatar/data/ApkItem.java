/*
 * Describes one app entry: its label, package, version, APK path and per-user data, and how its
 * icon is chosen. One of the setData overloads fills the fields, either from a PackageInfo or from
 * an InstalledAppInfo for userID. getUserSetInfo can then lay a custom label and icon path from
 * the local database over those values. getIconDrawable uses either a system icon lookup or
 * getIconSetDrawable, depending on AppConfig.isCacheEnabled(). getIconSetDrawable walks a fixed
 * order of icon sources and cycles through bundled icon sets by userID.
 */
package com.taldalia.Avatar.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.untils.PackageUtils;

import demo.example.com.libex.database.AppInfoCache;
import demo.example.com.libex.database.LibDBManager;
import demo.example.com.libex.log.LogUtil2;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class ApkItem {
    /**
     * Starts empty, which every setData overload treats as unset and fills in. A label that is
     * already non-empty, for example one set by getUserSetInfo, is kept.
     */
    public String mLabel = "";
    public String mRealName = null;
    public String mPackageName;
    public String mVersionName;
    public int mVersionCode;
    public String mApkFile;
    /**
     * Path to a custom icon file. getIconSetDrawable uses it only when it is non-empty, is not the
     * literal text "null", and the file exists on disk.
     */
    public String mIconPath = null;
    public PackageInfo mPackageInfo = null;
    public ApplicationInfo mApplicationInfo;
    boolean mInstalling = false;
    public int mSelect = -1;
    /**
     * getIconSetDrawable handles the value 1 (use mIconId) and the value 2 (a fixed add-button
     * drawable) on their own. Any other value falls through to the package-name checks.
     */
    public int mRealState = 0;
    public boolean mCanSelect = true;
    public boolean mIsNotifyEnable = true;
    /**
     * Selects the per-user ApplicationInfo in the InstalledAppInfo overload, and picks which icon
     * of a bundled set is shown.
     */
    public int userID;
    /**
     * -1 means no icon resource id is set. In state 1, that leaves the drawable null, so the
     * default icon is used.
     */
    public int mIconId = -1;

    /**
     * Each bundled set is indexed by userID modulo its length, so icons repeat. For example,
     * userID 12 gives index 2 in a ten-icon set and index 0 in the four-icon set.
     */
    private int weiChatIcon[] = new int[]{R.drawable.icon1,
            R.drawable.icon2, R.drawable.icon3, R.drawable.icon4,
            R.drawable.icon5, R.drawable.icon6, R.drawable.icon7,
            R.drawable.icon8, R.drawable.icon9, R.drawable.icon10};

    private int QQIcon[] = new int[]{R.drawable.qq1,
            R.drawable.qq2, R.drawable.qq3, R.drawable.qq4,
            R.drawable.qq5, R.drawable.qq6, R.drawable.qq7,
            R.drawable.qq8, R.drawable.qq9, R.drawable.qq10};

    private int moIcon[] = new int[]{R.drawable.momo1,
            R.drawable.momo2, R.drawable.momo3, R.drawable.momo4,
            R.drawable.momo5, R.drawable.momo6, R.drawable.momo7,
            R.drawable.momo8, R.drawable.momo9, R.drawable.momo10};

    private int mainIcon[] = new int[]{R.drawable.main1,
            R.drawable.main2, R.drawable.main3, R.drawable.main4, R.drawable.main5};

    private int secondIcon[] = new int[]{R.drawable.second1,
            R.drawable.second2, R.drawable.second3, R.drawable.second4, R.drawable.second5};

    private int thirdIcon[] = new int[]{R.drawable.third1,
            R.drawable.third2, R.drawable.third3, R.drawable.third4};

    /**
     * userID must be non-negative here, because a negative remainder is not a valid array index.
     */
    private Drawable getWeiIcon(Context context, int user) {
        return context.getResources().getDrawable(
                weiChatIcon[user % weiChatIcon.length]);
    }

    private Drawable getQQIcon(Context context, int user) {
        return context.getResources().getDrawable(
                QQIcon[user % QQIcon.length]);
    }

    private Drawable getMoIcon(Context context, int user) {
        return context.getResources().getDrawable(
                moIcon[user % moIcon.length]);
    }

    private Drawable getMainIcon(Context context, int user) {
        return context.getResources().getDrawable(
                mainIcon[user % mainIcon.length]);
    }

    private Drawable getSecondIcon(Context context, int user) {
        return context.getResources().getDrawable(
                secondIcon[user % secondIcon.length]);
    }

    private Drawable getThirdIcon(Context context, int user) {
        return context.getResources().getDrawable(
                thirdIcon[user % thirdIcon.length]);
    }

    /**
     * With the cache enabled, the icon comes from the package found by
     * PackageUtils.findPackageInfo, or else from a lookup by package name. Any exception is
     * logged, and a null result becomes the default activity icon. With the cache disabled, the
     * whole choice is left to getIconSetDrawable.
     */
    public Drawable getIconDrawable(Context context) {
        Drawable drawable = null;
        if (AppConfig.isCacheEnabled()) {
            LogUtil2.logDebug("getIconDrawable >>>>>>>>>> ");
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = PackageUtils.findPackageInfo(context, mPackageName, false);
                LogUtil2.logDebug("getIconDrawable packageInfo> " + packageInfo);
                if (packageInfo != null) {
                    drawable = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                } else {
                    // Looking up by package name throws when the package is unknown. The catch
                    // below absorbs that, and the default icon is then used.
                    drawable = context.getPackageManager().getApplicationIcon(mPackageName);
                    LogUtil2.logDebug("getIconDrawable mIcon> " + drawable);
                }
            } catch (Exception e) {
                LogUtil2.logDebug("getIconDrawable Exception> " + e);
                e.printStackTrace();
            }
            if (drawable == null) {
                drawable = packageManager.getDefaultActivityIcon();
            }
        } else {
            drawable = getIconSetDrawable(context);
        }
        return drawable;
    }

    /**
     * Sources are tried in this order: an existing custom icon file; real state 1 or 2; three
     * fixed package names; the three package names read from string resources; mApplicationInfo;
     * and finally the icon inside mApkFile via mPackageInfo. The first branch that matches
     * decides, even if it yields null, and a null result ends with the default activity icon.
     */
    public Drawable getIconSetDrawable(Context context) {

        Drawable drawable = null;
        PackageManager packageManager = context.getPackageManager();


        String mainPackage = context.getResources().getString(R.string.main_app_pkg);
        String secondPackage = context.getResources().getString(R.string.second_app_pkg);
        String thirdPackage = context.getResources().getString(R.string.third_app_pkg);
        boolean isSdcard = false;
        // Guards against a stored path that is the text "null" rather than an actual null.
        if (mIconPath != null && mIconPath.length() > 0 && !mIconPath.equals("null")) {
            isSdcard = new File(mIconPath).exists();
        }

        if (isSdcard) {
            drawable = Drawable.createFromPath(mIconPath);
        } else if (mRealState == 1) {
            if (mIconId != -1) {
                drawable = context.getResources().getDrawable(mIconId);
            }
        } else if (mRealState == 2) {
            drawable = context.getResources()
                    .getDrawable(R.drawable.bg_btn_add_n);
        } else if (mPackageName.equals("com.tencent.mm")) {
            drawable = getWeiIcon(context, userID);
        } else if (mPackageName.equals("com.tencent.mobileqq")) {
            drawable = getQQIcon(context, userID);
        } else if (mPackageName.equals("com.immomo.momo")) {
            drawable = getMoIcon(context, userID);
        } else if (mPackageName.equals(mainPackage)) {
            drawable = getMainIcon(context, userID);
        } else if (mPackageName.equals(secondPackage)) {
            drawable = getSecondIcon(context, userID);
        } else if (mPackageName.equals(thirdPackage)) {
            drawable = getThirdIcon(context, userID);
        } else if (mApplicationInfo != null) {
            drawable = mApplicationInfo.loadIcon(packageManager);
        } else if (mPackageInfo != null) {

            try {
                // Builds Resources over the APK file and reads the icon id from its application
                // info. Any failure in the reflection or the lookup leaves the drawable null.
                drawable = getResources(context, mApkFile)
                        .getDrawable(mPackageInfo.applicationInfo.icon);
            } catch (Exception e) {
                e.printStackTrace();
                drawable = null;
            }
        }

        if (drawable == null) {
            drawable = packageManager.getDefaultActivityIcon();
        }

        return drawable;
    }

    /**
     * Creates a fresh AssetManager by reflection and adds apkPath to it. It then constructs
     * Resources with the host's display metrics and configuration, so lookups resolve for the
     * host's screen and locale. The Resources constructor is matched by the runtime classes of the
     * arguments, and any reflective failure propagates as one of the declared checked exceptions.
     */
    public static Resources getResources(Context context, String apkPath) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        Class assetManagerClass = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClass.getConstructor(new Class[0]).newInstance(new Object[0]);
        assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{apkPath});
        Resources hostResources = context.getResources();
        return Resources.class.getConstructor(new Class[]{assetManager.getClass(), hostResources.getDisplayMetrics().getClass(), hostResources.getConfiguration().getClass()}).newInstance(new Object[]{assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration()});
    }

    /**
     * Call this after mPackageName and userID are set, because they key the database query. Only
     * non-empty values from the record replace mLabel and mIconPath. With no record, both fields
     * stay as they were.
     */
    public void getUserSetInfo(Context context) {
        LibDBManager.initIfNot(context);
        AppInfoCache iconCache = LibDBManager.queryAppInfo(
                mPackageName, userID);
        if (iconCache != null) {
            if (iconCache.appName != null && iconCache.appName.length() > 0) {
                mLabel = iconCache.appName;
            }
            if (iconCache.iconPath != null && iconCache.iconPath.length() > 0) {
                mIconPath = iconCache.iconPath;
            }
        }
        LogUtil2.logDebug("LEE getUserSetInfo>>" + mLabel);
    }


    /**
     * getApplicationLabel returns a CharSequence, and the cast to String can throw. Any exception
     * in this block sets mRealName to the package name. When the label is null, it is read from
     * the APK's own resources instead, if those could be built.
     */
    public void setData(Context context, PackageInfo packageInfo) {
        String sourceDir = packageInfo.applicationInfo.sourceDir;
        Resources resources = null;
        try {
            // A failure here only leaves resources null, which removes the label fallback and
            // nothing else.
            resources = getResources(context, sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mRealName = (String) context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            if (this.mRealName == null) {
                if (resources != null) {
                    this.mRealName = resources.getString(packageInfo.applicationInfo.labelRes);
                }
            }
        } catch (Exception e) {
            mRealName = packageInfo.packageName;
        }
        if ((this.mLabel == null) || (this.mLabel.length() == 0)) {
            mLabel = this.mRealName;
        }
        mVersionName = packageInfo.versionName;
        this.mVersionCode = packageInfo.versionCode;
        mApkFile = sourceDir;
        mPackageInfo = packageInfo;
        mPackageName = packageInfo.packageName;
    }

    /**
     * userID must be set before this call, because it selects the ApplicationInfo. When no
     * ApplicationInfo exists for that user, only the APK path and the package name are filled in.
     */
    public void setData(Context context, InstalledAppInfo installedApp) {
        mApkFile = installedApp.apkPath;
        mPackageName = installedApp.packageName;
        ApplicationInfo applicationInfo = installedApp.getApplicationInfo(userID);

        LogUtil2.logDebug("ApkItem getPluginApps >>>" + mPackageName + ">>>" + applicationInfo);
        if (applicationInfo != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                CharSequence label = applicationInfo.loadLabel(packageManager);
                LogUtil2.logDebug("ApkItem getPluginApps >>>" + mPackageName + ">>>" + label);
                if (label != null) {
                    mRealName = label.toString();
                    if ((this.mLabel == null) || (this.mLabel.length() == 0)) {
                        // userID + 1 is appended to the label, so userID 0 with the label "Notes"
                        // gives "Notes1".
                        mLabel = mRealName + (userID + 1);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Stored even when loading the label failed, so getIconSetDrawable can still load the
            // icon from it.
            mApplicationInfo = applicationInfo;
        }
    }

    /**
     * Fills the label and version fields from the given PackageInfo and records apkFile as the APK
     * path. mPackageName is left as it is, and nothing here catches exceptions.
     */
    public void setData(PackageManager packageManager, PackageInfo packageInfo, String apkFile) {
        mRealName = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
        if ((this.mLabel == null) || (this.mLabel.length() == 0)) {
            mLabel = mRealName;
        }
        mVersionName = packageInfo.versionName;
        mVersionCode = packageInfo.versionCode;
        mApkFile = apkFile;
        mPackageInfo = packageInfo;
    }

}
