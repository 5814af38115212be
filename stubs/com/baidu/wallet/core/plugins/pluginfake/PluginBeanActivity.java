// Stand-in for the Baidu wallet SDK's plug-in activity base, which can't be had. A plain Activity
// that answers its beans' callbacks: mAct is the activity itself, getActivity is null once it is
// destroyed, initActionBar shows the title named by a string resource, and the default failure
// handling shows the server's message.
package com.baidu.wallet.core.plugins.pluginfake;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.wallet.core.beans.BeanResponseCallback;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

public class PluginBeanActivity extends Activity implements BeanResponseCallback {
    protected Activity mAct;
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public Activity getActivity() {
        return destroyed ? null : this;
    }

    public void initActionBar(String titleResName) {
        setTitle(ResUtils.getString(this, titleResName));
    }

    @Override
    public void handleResponse(int beanId, Object response, String originalData) {
    }

    @Override
    public void handleFailure(int beanId, int errCode, String errMsg) {
        if (getActivity() != null && !TextUtils.isEmpty(errMsg)) {
            GlobalUtils.toast(this, errMsg);
        }
    }
}
