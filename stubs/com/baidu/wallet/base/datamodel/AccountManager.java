// Stand-in for the Baidu wallet SDK's account store, which can't be had. No account is ever held,
// so logout has nothing to clear.
package com.baidu.wallet.base.datamodel;

import android.content.Context;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public void logout() {
    }
}
