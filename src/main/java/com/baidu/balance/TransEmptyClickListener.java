/*
 * Handles the empty view's button: errorState 1 sends the user to login, and any other state
 * restarts the query at page 0.
 */
package com.baidu.balance;

import android.view.View;

/**
 * The button of the balance history's empty view: "log in now" when not logged in, otherwise
 * "reload" from the first page.
 */
class TransEmptyClickListener implements View.OnClickListener {
    private final BalanceTransActivity activity;

    TransEmptyClickListener(BalanceTransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.errorState == 1) {
            activity.login(true);
        } else {
            // currPage is reset first so queryRecords asks for the first page.
            activity.currPage = 0;
            activity.queryRecords(true);
        }
    }
}
