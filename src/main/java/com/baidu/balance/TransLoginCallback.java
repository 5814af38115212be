/*
 * Reacts to the login started from the balance history: success restarts the query at page 0, and
 * failure only shows the message.
 */
package com.baidu.balance;

import android.text.TextUtils;

import com.baidu.wallet.api.LoginCallback;
import com.baidu.wallet.core.utils.GlobalUtils;

/**
 * After a successful login the balance history is loaded again from the first page; a refused
 * login shows its reason and leaves the screen as it is.
 */
class TransLoginCallback implements LoginCallback {
    private final BalanceTransActivity activity;

    TransLoginCallback(BalanceTransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, String msg) {
        // The screen may be detached by the time login returns; then nothing is reloaded.
        if (activity.getActivity() == null) {
            return;
        }
        activity.currPage = 0;
        activity.queryRecords(true);
    }

    @Override
    public void onFail(int code, String msg) {
        // A failure with an empty message shows no toast.
        if (activity.getActivity() != null && !TextUtils.isEmpty(msg)) {
            GlobalUtils.toast(activity, msg);
        }
    }
}
