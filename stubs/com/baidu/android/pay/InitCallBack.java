// Stand-in for the Baidu wallet SDK's init-complete callback (decompiled as com.baidu.android.pay.c;
// named here by its role), which can't be had.
package com.baidu.android.pay;

public interface InitCallBack {
    void onComplete(boolean result);
}
