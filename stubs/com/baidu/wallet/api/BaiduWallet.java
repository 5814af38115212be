// Stand-in for the Baidu wallet SDK's entry point (com.baidu.wallet.api.BaiduWallet), which can't be
// had. Nobody is logged in and nobody can log in: isLogin is false, login is refused, there is no
// login token, and doPay answers cancelled (2).
package com.baidu.wallet.api;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;

import java.util.Map;

public class BaiduWallet {
    private static final String TAG = "BaiduWallet";
    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private BaiduWallet() {
    }

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void initWallet(Context context) {
        Log.d(TAG, "initWallet: wallet not available");
    }

    public void init(Context context, Map<String, Object> parameters, InitCallBack callBack) {
        if (callBack != null) {
            callBack.onComplete(false);
        }
    }

    public void doPay(Context context, String orderInfo, PayCallBack callBack) {
        if (callBack != null) {
            callBack.onPayResult(2, "");
        }
    }

    public boolean isLogin() {
        return false;
    }

    public void login(LoginCallback callback) {
        if (callback != null) {
            callback.onFail(-1, "暂不支持登录");
        }
    }

    public String getLoginToken() {
        return null;
    }

    public void handlerWalletError(int errCode) {
        Log.d(TAG, "handlerWalletError: " + errCode);
    }
}
