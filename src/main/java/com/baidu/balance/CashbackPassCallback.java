/*
 * Reloads the cashback records after account verification, unless verification failed or the
 * screen is gone.
 */
package com.baidu.balance;

import com.baidu.wallet.core.utils.PassUtil;

/**
 * Once the account has been verified again, the cashback records are loaded afresh.
 */
class CashbackPassCallback implements PassUtil.PassNormalizeCallback {
    private final CashbackBalanceActivity activity;

    CashbackPassCallback(CashbackBalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNormalize(boolean success) {
        // getActivity() is null once the screen is detached, and refresh() is then skipped.
        if (success && activity.getActivity() != null) {
            activity.refresh();
        }
    }
}
