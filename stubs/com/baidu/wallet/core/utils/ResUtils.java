// Stand-in for the Baidu wallet SDK's resource lookup, which can't be had. Names are looked up in
// the app's own resources (0 / "" when missing).
package com.baidu.wallet.core.utils;

import android.content.Context;

public class ResUtils {
    private static int lookup(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(Context context, String name) {
        return lookup(context, name, "id");
    }

    public static int layout(Context context, String name) {
        return lookup(context, name, "layout");
    }

    public static String getString(Context context, String name) {
        int resId = lookup(context, name, "string");
        return resId == 0 ? "" : context.getString(resId);
    }

    public static int getColor(Context context, String name) {
        int resId = lookup(context, name, "color");
        return resId == 0 ? 0 : context.getResources().getColor(resId);
    }
}
