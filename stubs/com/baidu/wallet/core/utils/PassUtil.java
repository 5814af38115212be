// Stand-in for the Baidu wallet SDK's account re-verification helper, which can't be had. There is
// no account service, so the verification always answers refused.
package com.baidu.wallet.core.utils;

import android.app.Activity;

public class PassUtil {
    /** Told whether the account was verified again (named here by its role). */
    public interface PassNormalizeCallback {
        void onNormalize(boolean success);
    }

    public static void passNormalized(Activity activity, String msg, int type, PassNormalizeCallback callback) {
        if (callback != null) {
            callback.onNormalize(false);
        }
    }
}
