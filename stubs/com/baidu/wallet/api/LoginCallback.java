// Stand-in for the Baidu wallet SDK's login callback (named here by its role), which can't be had.
package com.baidu.wallet.api;

public interface LoginCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
