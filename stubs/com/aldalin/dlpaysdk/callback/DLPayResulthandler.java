// Stand-in for the DL pay SDK's result handler, which can't be had. A channel adapter (DLpayBFB)
// sends it what=1 with the DL code as a String; it hands the code on to the DLCallBack.
package com.aldalin.dlpaysdk.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DLPayResulthandler extends Handler {
    private final DLCallBack callBack;

    public DLPayResulthandler(DLCallBack callBack) {
        super(Looper.getMainLooper());
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && callBack != null) {
            callBack.dlPayResult(String.valueOf(msg.obj), "");
        }
    }
}
