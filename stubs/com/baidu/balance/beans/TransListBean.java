// Stand-in for the Baidu wallet balance plug-in's transaction-history request (bean id 4), which
// can't be had. It answers as for a user who isn't logged in (see WalletBean).
package com.baidu.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.WalletBean;

public class TransListBean extends WalletBean {
    private int pageNo;

    TransListBean(Context context) {
        super(context, BeanFactory.BEAN_ID_TRANS_LIST);
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
