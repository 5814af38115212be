// Stand-in for the DL pay SDK's result callback, which can't be had. Codes: "0" paid, "-1" failed,
// "1" cancelled by the user, "2" pending.
package com.aldalin.dlpaysdk.callback;

public interface DLCallBack {
    void dlPayResult(String resultCode, String resultMessage);
}
