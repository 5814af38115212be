/*
 * Maps pull gestures on the history list to queryRecords(false); only pull-down resets currPage
 * first.
 */
package com.baidu.balance;

import com.baidu.wallet.base.widget.PullToRefreshListView;

/**
 * Pull-down reloads the balance history from the first page; pull-up asks for the next page.
 */
class TransRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final BalanceTransActivity activity;

    TransRefreshListener(BalanceTransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshListView refreshView) {
        activity.currPage = 0;
        // Pull-up keeps currPage, so which page it loads is left to queryRecords.
        activity.queryRecords(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshListView refreshView) {
        activity.queryRecords(false);
    }
}
