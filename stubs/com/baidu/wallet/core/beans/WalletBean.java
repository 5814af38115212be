// Stand-in for the Baidu wallet SDK's request bean base (named here by its role), which can't be
// had. No wallet server exists and nobody is logged in, so execBean answers on the main thread
// the way the server answers a user who isn't logged in: failure 5003. A bean removed through
// BeanManager.removeAllBeans answers nothing.
package com.baidu.wallet.core.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class WalletBean {
    public static final int ERROR_NOT_LOGIN = 5003;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    private final int beanId;
    private BeanResponseCallback callback;
    private volatile boolean cancelled;

    protected WalletBean(Context context, int beanId) {
        this.context = context;
        this.beanId = beanId;
    }

    public void setResponseCallback(BeanResponseCallback callback) {
        this.callback = callback;
    }

    public void execBean() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.handleFailure(beanId, ERROR_NOT_LOGIN, "请先登录");
                }
            }
        });
    }

    void cancel() {
        cancelled = true;
        callback = null;
    }
}
