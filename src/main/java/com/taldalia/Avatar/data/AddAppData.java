/*
 * Holds the display fields for one app entry in a list, and resolves that entry's icon.
 */
package com.taldalia.Avatar.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AddAppData extends ListItemData {

    public String mAppLabel;

    public String mAppTip;


    public String mPackageName;

    public String mVersion;


    public PackageInfo mAppPkgInfo;

    /**
     * Uses the stored PackageInfo when there is one, and otherwise looks the icon up by package
     * name. Lookup failures, such as a package that is not installed, are printed and leave the
     * result null. A null result falls back to the platform's default activity icon.
     */
    public Drawable getIconDrawable(Context context) {
        Drawable drawable = null;
        if (mAppPkgInfo != null) {
            drawable = context.getPackageManager().getApplicationIcon(mAppPkgInfo.applicationInfo);
        }else {
            try {
                drawable = context.getPackageManager().getApplicationIcon(mPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (drawable == null) {
            drawable = context.getPackageManager().getDefaultActivityIcon();
        }

        return drawable;
    }

    public String mApkFile;

    public String mPinyin;
}
