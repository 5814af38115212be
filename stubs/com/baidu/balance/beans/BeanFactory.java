// Stand-in for the Baidu wallet balance plug-in's bean factory, which can't be had. Id 4 makes a
// TransListBean and id 6 a CashbackListBean; each is registered with BeanManager under the tag.
package com.baidu.balance.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.WalletBean;

public class BeanFactory {
    static final int BEAN_ID_TRANS_LIST = 4;
    static final int BEAN_ID_CASHBACK_LIST = 6;

    private static final BeanFactory INSTANCE = new BeanFactory();

    public static BeanFactory getInstance() {
        return INSTANCE;
    }

    public WalletBean getBean(Context context, int beanId, String tag) {
        WalletBean bean;
        switch (beanId) {
            case BEAN_ID_TRANS_LIST:
                bean = new TransListBean(context);
                break;
            case BEAN_ID_CASHBACK_LIST:
                bean = new CashbackListBean(context);
                break;
            default:
                return null;
        }
        BeanManager.getInstance().addBean(tag, bean);
        return bean;
    }
}
