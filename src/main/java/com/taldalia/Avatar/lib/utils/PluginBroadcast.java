/*
 * Sends a broadcast about a plugin change carrying the package name, label and a boolean result;
 * setPackage limits delivery to receivers inside the sending app.
 */
package com.taldalia.Avatar.lib.utils;

import android.content.Context;
import android.content.Intent;

public class PluginBroadcast {

    public static final String ACTION_ADD = "com.taldalia.Avatar.lib.add";
    public static final String ACTION_REMOVE = "com.taldalia.Avatar.lib.remove";

    public static final String EXTRA_PKG_NAME = "PkgName";
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_RESULT = "result";

    public static void sendPluginBroadcast(Context context, String packageName, String label, boolean isAddPlugin) {
        Intent intent = new Intent();
        // The action is ACTION_ADD for either value of isAddPlugin, so receivers tell the cases
        // apart only by EXTRA_RESULT.
        intent.setAction(ACTION_ADD);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PKG_NAME, packageName);
        intent.putExtra(EXTRA_LABEL, label);
        intent.putExtra(EXTRA_RESULT, isAddPlugin);

        context.sendBroadcast(intent);
    }
}
