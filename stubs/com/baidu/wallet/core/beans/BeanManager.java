// Stand-in for the Baidu wallet SDK's bean registry, which can't be had. Beans are kept by the tag
// they were made with; removeAllBeans(tag) drops them so they answer nothing more.
package com.baidu.wallet.core.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanManager {
    private static final BeanManager INSTANCE = new BeanManager();

    private final Map<String, List<WalletBean>> beans = new HashMap<String, List<WalletBean>>();

    public static BeanManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addBean(String tag, WalletBean bean) {
        List<WalletBean> list = beans.get(tag);
        if (list == null) {
            list = new ArrayList<WalletBean>();
            beans.put(tag, list);
        }
        list.add(bean);
    }

    public synchronized void removeAllBeans(String tag) {
        List<WalletBean> list = beans.remove(tag);
        if (list != null) {
            for (WalletBean bean : list) {
                bean.cancel();
            }
        }
    }
}
