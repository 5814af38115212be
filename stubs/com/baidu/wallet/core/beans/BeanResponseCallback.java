// Stand-in for the Baidu wallet SDK's bean response callback (named here by its role), which can't
// be had. Answers arrive on the main thread.
package com.baidu.wallet.core.beans;

public interface BeanResponseCallback {
    void handleResponse(int beanId, Object response, String originalData);

    void handleFailure(int beanId, int errCode, String errMsg);
}
