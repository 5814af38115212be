// Stand-in for the Baidu wallet SDK's pay callback (decompiled as com.baidu.android.pay.d), which
// can't be had. resultCode 0 paid, 1 pending, 2 cancelled.
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int resultCode, String payDesc);

    boolean isHideLoadingDialog();
}
