// Stand-in for the DL pay SDK's DLPayManager, which can't be had. No payment is made: every order
// answers "-1" (not paid) with a message, except the "bfb" channel, which goes through DLpayBFB to
// the Baidu wallet stand-in (answers cancelled). Only a test's own setNextResult call may make the
// next order answer another code.
package com.aldalin.dlpaysdk.activity;

import android.content.Context;

import com.aldalin.dlpaysdk.bfb.DLpayBFB;
import com.aldalin.dlpaysdk.callback.DLCallBack;
import com.aldalin.dlpaysdk.callback.DLPayResulthandler;

public class DLPayManager {
    private static String nextCode = null;
    private static String nextMessage = null;
    private static String lastChannel = null;

    private final Context context;
    private final String appId;

    private DLPayManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static DLPayManager getInstance(Context context, String appId) {
        return new DLPayManager(context, appId);
    }

    /** For tests only: the code (and message) the next order answers; then back to "-1". */
    public static synchronized void setNextResult(String code, String message) {
        nextCode = code;
        nextMessage = message;
    }

    /** For tests only: the channel of the last order ("" for the call without one). */
    public static synchronized String lastChannel() {
        return lastChannel;
    }

    public void startDLPaysdk(String appKey, String subject, int amount, String body, String orderNo,
                              String notifyUrl, String x1, String x2, String x3, DLCallBack callBack) {
        startDLPaysdk(appKey, subject, amount, body, orderNo, notifyUrl, x1, x2, x3, "", callBack);
    }

    public void startDLPaysdk(String appKey, String subject, int amount, String body, String orderNo,
                              String notifyUrl, String x1, String x2, String x3, String channel,
                              DLCallBack callBack) {
        String code;
        String message;
        synchronized (DLPayManager.class) {
            code = nextCode;
            message = nextMessage;
            nextCode = null;
            nextMessage = null;
            lastChannel = channel;
        }
        if (code == null && "bfb".equals(channel)) {
            new DLpayBFB(context, new DLPayResulthandler(callBack))
                    .BFBPay("appId=" + appId + "&orderNo=" + orderNo + "&amount=" + amount);
            return;
        }
        if (code == null) {
            code = "-1";
            message = "支付功能不可用";
        }
        callBack.dlPayResult(code, message);
    }
}
