// Stand-in for the Baidu wallet SDK's logger, which can't be had.
package com.baidu.wallet.core.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("BaiduWallet", msg);
    }
}
