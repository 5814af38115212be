/*
 * Starts a wallet payment for an order string and reports the outcome to a DLPayResulthandler as a
 * message with what 1 and a string status. BFBPay first asks the wallet for a login token as a
 * probe. If that throws, it shows a toast and returns without paying. Otherwise it initializes the
 * wallet with an empty parameter map and then calls doPay. The doPay callback passes its result
 * code through handlepayResult to remap it.
 */
package com.aldalin.dlpaysdk.bfb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;
import com.aldalin.dlpaysdk.callback.DLPayResulthandler;

import java.util.HashMap;

public class DLpayBFB {
    private DLPayResulthandler handler;
    private Context context;

    public DLpayBFB(Context context, DLPayResulthandler handler) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * @function 处理支付结果
     */
    private void handlepayResult(int resultcode, String msg) {
        // Codes are remapped, not passed through: 0 becomes "0", 1 becomes "2" and 2 becomes "1".
        // Any other code, such as the -1 sent from the default branch, matches no case, so the
        // handler gets no message at all.
        switch (resultcode) {
            case 0:
                handler.sendMessage(handler.obtainMessage(1, "0"));
                break;
            case 1:
                handler.sendMessage(handler.obtainMessage(1, "2"));
                break;
            case 2:
                handler.sendMessage(handler.obtainMessage(1, "1"));
                break;
        }
    }

    public void BFBPay(final String BfbOrderInfo) {
        try {
            BaiduWallet.getInstance().getLoginToken();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "暂不支持，请更换其他支付方式", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        BaiduWallet.getInstance().init(context, parameters, new InitCallBack() {
            @Override
            public void onComplete(boolean result) {
                // The init result is only logged, and the payment below does not depend on it.
                Log.i("chushih", result + "");
            }
        });


        BaiduWallet.getInstance().doPay(context, BfbOrderInfo, new PayCallBack() {
            @Override
            public void onPayResult(int resultCode, String payDesc) {
                switch (resultCode) {
                    case 0:
                        handlepayResult(0, payDesc);
                        break;
                    case 1:
                        handlepayResult(1, payDesc);
                        break;
                    case 2:
                        handlepayResult(2, payDesc);
                        break;
                    default:
                        handlepayResult(-1, payDesc);
                        break;
                }
            }
            @Override
            public boolean isHideLoadingDialog() {
                return true;
            }
        });
    }
}
