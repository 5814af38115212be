// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), which can't be had.
// payV2 answers at once with resultStatus "6001" (not paid); only a test's own setNextResult call
// may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus = "6001";
    private static String nextMemo = "支付功能不可用";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status (and memo) the next payV2 answers; it then goes back to "6001". */
    public static synchronized void setNextResult(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    /**
     * Ignores orderInfo and showLoading and shows no payment page, unlike Alipay's payV2, which
     * blocks while the user pays.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextStatus);
            result.put("result", "");
            result.put("memo", nextMemo);
            nextStatus = "6001";
            nextMemo = "支付功能不可用";
        }
        return result;
    }
}
