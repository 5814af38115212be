// Stand-in for the Baidu wallet balance plug-in's cashback request (bean id 6), which can't be had.
// It answers as for a user who isn't logged in (see WalletBean).
package com.baidu.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.WalletBean;

public class CashbackListBean extends WalletBean {
    private int start;

    CashbackListBean(Context context) {
        super(context, BeanFactory.BEAN_ID_CASHBACK_LIST);
    }

    public void setStart(int start) {
        this.start = start;
    }
}
