// Stand-in for the Baidu wallet SDK's UI helpers, which can't be had: a loading dialog per
// activity and id, shown and dismissed without throwing, and a short toast.
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class GlobalUtils {
    private static final Map<String, Dialog> DIALOGS = new HashMap<String, Dialog>();

    private static String key(Activity activity, int id) {
        return System.identityHashCode(activity) + ":" + id;
    }

    public static void safeShowDialog(Activity activity, int id, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        safeDismissDialog(activity, id);
        try {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
            DIALOGS.put(key(activity, id), dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeDismissDialog(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        Dialog dialog = DIALOGS.remove(key(activity, id));
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
