/*
 * Connects the pull gestures of the cashback list to CashbackBalanceActivity: pull-down goes
 * through refresh(), the same call made after verification, and pull-up calls queryRecords(false)
 * directly.
 */
package com.baidu.balance;

import com.baidu.wallet.base.widget.PullToRefreshListView;

/**
 * Pull-down reloads the cashback records from the start; pull-up asks for the records after those
 * already held.
 */
class CashbackRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final CashbackBalanceActivity activity;

    CashbackRefreshListener(CashbackBalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshListView refreshView) {
        activity.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshListView refreshView) {
        activity.queryRecords(false);
    }
}
