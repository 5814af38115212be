/*
 * Runs one paid purchase for an app, then creates its plugin once the payment is confirmed.
 * onCreate reads the app's details from the Intent and shows a loading dialog, and a background
 * thread fetches a NetPayInfo order from PayUtils. All results come back as messages to PayHandler
 * on the main thread. handleGetPayInfo routes on payInfo.payType to the Alipay SDK, the DL WeChat
 * channel, or a screen where the user picks a channel. Each success path ends in getPayResult,
 * which checks the order state by orderNo and calls PluginUtils.createPlugin when the state is
 * "2". Failures report AddMultiActivity.onPayFailed and finish the activity.
 */
package com.taldalia.Avatar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.analytics.agent.AnalyticsHelper;
import com.common.util.DeviceUtils;
import com.common.util.DialogUtils;
import com.aldalin.dlpaysdk.activity.DLPayManager;
import com.aldalin.dlpaysdk.callback.DLCallBack;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.NetPayInfo;
import com.taldalia.Avatar.data.NetPayResult;
import com.taldalia.Avatar.data.PayResult;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.PayCallback;
import com.taldalia.Avatar.untils.PayUtils;
import demo.example.com.libex.log.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RealPayActivity extends Activity implements View.OnClickListener
{
    /**
     * Values for Message.what that PayHandler dispatches on.
     */
    private static final int MSG_GET_PAYINFO   = 0;
    private static final int MSG_ALIPAY_RESULT = 1;
    private static final int MSG_DL_RESULT     = 2;
    private static final int MSG_SPARE         = 3;

    private Context          context;
    private String           apkName;
    private String           packageName;
    private String           apkFile;
    /**
     * flag, version and gmId come from the Intent and are passed unchanged to
     * PluginUtils.createPlugin after a confirmed payment.
     */
    private boolean          flag;
    private String           version;
    private int              gmId;
    private boolean          create;
    private int              userId;
    
    private RelativeLayout   payLayout;
    private TextView         payInfoText;
    private RelativeLayout   weiPayButton;
    private RelativeLayout   zhiPayButton;
    /**
     * Bound to the looper of the thread constructing the activity. Every result from a background
     * thread or SDK callback comes back through it.
     */
    private PayHandler       payHandler = new PayHandler(this);

    /**
     * Set by the getPayInfoNew success callback. Every start method and showChoiceLay dereference
     * it, so none of them may run before MSG_GET_PAYINFO arrives.
     */
    private NetPayInfo       payInfo;
    private NetPayResult     payResult;

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone is ignored.
     */
    private static class PayHandler extends Handler
    {
        private final WeakReference<RealPayActivity> activityRef;

        PayHandler(RealPayActivity activity)
        {
            activityRef = new WeakReference<RealPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            RealPayActivity activity = activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                case MSG_GET_PAYINFO:
                    activity.handleGetPayInfo();
                    break;
                    
                case MSG_ALIPAY_RESULT:
                    activity.handleAliPayResult(msg);
                    break;
                    
                case MSG_DL_RESULT:
                    activity.handleDlPayResult(msg);
                    break;
                    
                default:
                    break;
                }
            }
        }
    }    
    
    /**
     * Shows a loading dialog and requests the order on a new thread. On success the result is
     * stored in payInfo and handled on the main thread through MSG_GET_PAYINFO. On error the
     * dialog is closed and the activity finishes.
     */
    private void startGetPayInfo()
    {
        LogUtil2.logDebug("RealPayActivity startGetPayInfo>>");
        // The title is built from the app name placed between two string resources.
        final String title = getResources().getString(R.string.pay_doing) + apkName + getResources().getString(R.string.pay_paying);
        final String message = getResources().getString(R.string.pay_connecting);
        DialogUtils.showLoadingDialog(context, title, message);
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PayUtils.getPayInfoNew(context, apkName, packageName, new PayCallback()
                {
                    @Override
                    public void onSuccess(Object obj)
                    {
                        LogUtil2.logDebug("RealPayActivity onSuccess>>");
                        payInfo = (NetPayInfo) obj;
                        payHandler.sendEmptyMessage(MSG_GET_PAYINFO);        
                    }

                    @Override
                    public void onError(String why)
                    {
                        // When the device is offline, the reported reason is replaced with the
                        // no-network message.
                        if (!DeviceUtils.isNetworkAvailable(context))
                            why = context.getString(R.string.no_network);
                        LogUtil2.logDebug("RealPayActivity startGetPayInfo onError>> " + why);
                        GmToast.showToast(context, context.getResources().getString(R.string.pay_fail) + why);
                        AddMultiActivity.onPayFailed();
                        DialogUtils.dismissLoading();
                        finish();
                    }
                });
            }
        }).start();
    }
    
    private void skipPay()
    {
    }

    /**
     * Wraps the Alipay result map in PayResult. Only result status "9000" goes on to check the
     * order with the server; any other status reports the memo as the failure reason and finishes.
     */
    private void handleAliPayResult(Message msg)
    {
        LogUtil2.logDebug("RealPayActivity handleAliPaySdkResult>>");
        
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) msg.obj;
        PayResult pr = new PayResult(result);

        String resultInfo = pr.getMemo();
        String resultStatus = pr.getResultStatus();

        LogUtil2.logDebug("RealPayActivity handleAliPaySdkResult resultStatus>>" + resultStatus);
        
        if (TextUtils.equals(resultStatus, "9000"))
        {
            getPayResult();
        } else
        {
            LogUtil2.logDebug("RealPayActivity handleAliPaySdkResult resultInfo>>" + resultInfo);
            GmToast.showToast(context, getResources().getString(R.string.pay_fail) + resultInfo);
            AddMultiActivity.onPayFailed();
            finish();
        }        
    }    
    
    /**
     * payV2 is called on its own thread, not on the main thread. The result map is handed back
     * through MSG_ALIPAY_RESULT.
     */
    private void startAliPaySdk()
    {
        LogUtil2.logDebug("RealPayActivity startAliPaySdk>>");
        String orderInfo = payInfo.alipayInfo;
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The activity itself is passed to the SDK as the host Activity.
                PayTask alipay = new PayTask(RealPayActivity.this);                
                Map<String, String> result = alipay.payV2(orderInfo, false);
                
                LogUtil2.logDebug("RealPayActivity startAliPaySdk result>>" + result);
                
                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);                
            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    /**
     * arg1 carries the numeric result code from the DL callback. 0 goes on to check the order, -1
     * shows the callback message, and other codes finish the activity. Only 1 (cancelled) and 2
     * (waiting) finish without calling onPayFailed.
     */
    private void handleDlPayResult(Message msg)
    {
        LogUtil2.logDebug("RealPayActivity handleDlPayResult>>" + msg.arg1);
        switch (msg.arg1)
        {
        case 0:
            getPayResult();
            break;

        case -1:
            // msg.obj is never null here, because the callbacks replace a null or empty message
            // with a placeholder string.
            GmToast.showLongToast(context, getResources().getString(R.string.pay_fail) + msg.obj.toString());
            AddMultiActivity.onPayFailed();
            finish();
            break;

        case 1:
            GmToast.showLongToast(context, getResources().getString(R.string.pay_userCancel));
            finish();
            break;

        case 2:
            GmToast.showLongToast(context, getResources().getString(R.string.pay_waiting));
            finish();
            break;

        default:
            GmToast.showLongToast(context, getResources().getString(R.string.pay_fail));
            AddMultiActivity.onPayFailed();
            finish();
            break;
        }
    }
    
    /**
     * Starts a DL SDK payment on the "wechat" channel using the order fields from payInfo. The
     * three empty strings are passed as blank optional arguments.
     */
    private void startDlWeiPay()
    {
        LogUtil2.logDebug("RealPayActivity startDlWeiPay>>");
        
        DLPayManager dlpay = DLPayManager.getInstance(RealPayActivity.this, payInfo.appId);
        // Only whether appKey is null is logged; any actual key is written as "***".
        LogUtil2.logDebug("RealPayActivity startDlWeiPay mPayInfo.appKey>>" + (payInfo.appKey == null ? "null" : "***"));
        LogUtil2.logDebug("RealPayActivity startDlWeiPay mPayInfo.subject>>" + payInfo.subject);
        LogUtil2.logDebug("RealPayActivity startDlWeiPay mPayInfo.orderNo>>" + payInfo.orderNo);
        dlpay.startDLPaysdk(payInfo.appKey, payInfo.subject, payInfo.amount, payInfo.body, payInfo.orderNo, payInfo.notifyUrl, "", "", "",
                "wechat", new DLCallBack()
                {
                    @Override
                    public void dlPayResult(String payResultCode, String msgs)
                    {
                        LogUtil2.logDebug("RealPayActivity startAliPaySdk payResultCode>>" + payResultCode);
                        LogUtil2.logDebug("RealPayActivity startAliPaySdk msgs>>" + msgs);
                                                
                        Message msg = new Message();
                        msg.what = MSG_DL_RESULT;
                        // The result code string is parsed to an int so handleDlPayResult can
                        // switch on it.
                        msg.arg1 = Integer.parseInt(payResultCode);
                        msg.obj = (msgs == null || msgs.equals("")) ? "空值" : msgs;
                        payHandler.sendMessage(msg);
                    }
                });
        
    }
    
    /**
     * Same as startDlWeiPay but on the "alipay" channel. Its result goes through the same
     * MSG_DL_RESULT handling.
     */
    private void startDlAliPay()
    {
        LogUtil2.logDebug("RealPayActivity startDlAliPay>>");
        
        DLPayManager dlpay = DLPayManager.getInstance(RealPayActivity.this, payInfo.appId);
        LogUtil2.logDebug("RealPayActivity startDlAliPay mPayInfo.appKey>>" + (payInfo.appKey == null ? "null" : "***"));
        LogUtil2.logDebug("RealPayActivity startDlAliPay mPayInfo.subject>>" + payInfo.subject);
        LogUtil2.logDebug("RealPayActivity startDlAliPay mPayInfo.orderNo>>" + payInfo.orderNo);
        dlpay.startDLPaysdk(payInfo.appKey, payInfo.subject, payInfo.amount, payInfo.body, payInfo.orderNo, payInfo.notifyUrl, "", "", "",
                "alipay", new DLCallBack()
                {
                    @Override
                    public void dlPayResult(String payResultCode, String msgs)
                    {
                        LogUtil2.logDebug("RealPayActivity startDlAliPay payResultCode>>" + payResultCode);
                        LogUtil2.logDebug("RealPayActivity startDlAliPay msgs>>" + msgs);
                        
                        Message msg = new Message();
                        msg.what = MSG_DL_RESULT;
                        msg.arg1 = Integer.parseInt(payResultCode);
                        msg.obj = (msgs == null || msgs.equals("")) ? "空值" : msgs;
                        payHandler.sendMessage(msg);
                    }
                });
    }
    
    /**
     * Builds the prompt from string resources and the app name, then shows the channel choice
     * panel.
     */
    private void showChoiceLay()
    {
        LogUtil2.logDebug("RealPayActivity showChoiceLay>>");
        
        String choiceText = getResources().getString(R.string.pay_start) + apkName + getResources().getString(R.string.pay_end)
                + getResources().getString(R.string.pay_money_flag);
                
        // amount is split into whole and fractional parts by 100, with the fraction padded to two
        // digits. For example, 1234 gives "12.34", 1205 gives "12.05" and 1200 gives "12.00".
        if (payInfo.amount % 100 >= 10)
        {
            choiceText += payInfo.amount / 100 + "." + payInfo.amount % 100 + getResources().getString(R.string.pay_money);
        } else
        {
            choiceText += payInfo.amount / 100 + ".0" + payInfo.amount % 100 + getResources().getString(R.string.pay_money);
        }
        payInfoText.setText(choiceText);
        payLayout.setVisibility(View.VISIBLE);
    }    
    
    /**
     * The loading dialog is dismissed before routing: payType 1 starts the Alipay SDK, 2 starts DL
     * WeChat, and any other value shows the choice panel.
     */
    private void handleGetPayInfo()
    {
        LogUtil2.logDebug("RealPayActivity handleGetPayInfo>>");
        DialogUtils.dismissLoading();
        
        LogUtil2.logDebug("RealPayActivity handleGetPayInfo mPayInfo.payType>>" + payInfo.payType);        
        if (payInfo.payType == 1)
            startAliPaySdk();
        else if (payInfo.payType == 2)
            startDlWeiPay();
        else
            showChoiceLay();
    }
    
    /**
     * Routes on a different numbering than handleGetPayInfo: 1 Alipay SDK, 2 skipPay, 3 DL Alipay,
     * 4 DL WeChat, anything else the choice panel.
     */
    private void handleGetPayInfoNew()
    {
        LogUtil2.logDebug("RealPayActivity handleGetPayInfoNew>>");
        DialogUtils.dismissLoading();
        
        LogUtil2.logDebug("RealPayActivity handleGetPayInfoNew mPayInfo.payType>>" + payInfo.payType);        
        
        switch (payInfo.payType)
        {
        case 1:
            startAliPaySdk();
            break;

        case 2:
            skipPay();
            break;

        case 3:
            startDlAliPay();
            break;

        case 4:
            startDlWeiPay();
            break;

        default:
            showChoiceLay();
            break;
        }        
    }
    
    /**
     * Asks the server for the state of payInfo.orderNo. State "2" counts as paid and creates the
     * plugin; any other state, or an error, counts as a failed payment.
     */
    private void getPayResult()
    {
        PayUtils.getPayResult(context, payInfo.orderNo, new PayCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
                LogUtil2.logDebug("RealPayActivity getPayResult onSuccess>>" + obj);
                
                if (obj != null)
                {
                    payResult = (NetPayResult) obj;
                    // The state is compared as a string, so payResult.state is assumed non-null
                    // once obj is non-null.
                    if (payResult.state.equals("2"))
                    {
                        GmToast.showToast(context, getResources().getString(R.string.pay_success));
                        // The boolean arguments after flag are fixed at false, false, true for
                        // this purchase path.
                        PluginUtils.createPlugin(context, apkName, packageName, apkFile, version, flag, false, false, true, gmId);
                    } else
                    {
                        LogUtil2.logDebug("RealPayActivity getPayResult mPayResult.state>>" + payResult.state);
                        GmToast.showToast(context, getResources().getString(R.string.pay_fail) + payResult.state);
                        AddMultiActivity.onPayFailed();
                    }
                }                
                // Runs in both branches, and also when obj is null, in which case nothing is
                // shown.
                finish();
            }

            @Override
            public void onError(String why)
            {
                LogUtil2.logDebug("RealPayActivity getPayResult mPayResult.onError>>" + why);
                
                GmToast.showToast(context, getResources().getString(R.string.pay_fail) + why);
                AddMultiActivity.onPayFailed();
                finish();
            }
        });        
    }
    
    /**
     * The WeChat button always goes to DL WeChat. The Alipay button waits until payInfo has
     * loaded.
     */
    @Override
    public void onClick(View v)
    {
        if (v.equals(weiPayButton))
        {
            startDlWeiPay();
        } else if (v.equals(zhiPayButton))
        {
            if (payInfo == null)
                return;
            
            // A payType above 10 encodes two digits. If either digit is 1, the Alipay SDK is used;
            // otherwise DL Alipay. For example, 13 or 31 use the SDK, while 34 uses DL Alipay. A
            // payType of 10 or less always uses the SDK.
            if (payInfo.payType > 10)
            {
                if (payInfo.payType / 10 == 1 || payInfo.payType % 10 == 1)
                    startAliPaySdk();
                else
                    startDlAliPay();
            } else
            {
                startAliPaySdk();
            }
        }
    }
    
    /**
     * Views and click listeners are set up, and the Intent extras read, before startGetPayInfo,
     * because the request and its dialog title use apkName and packageName.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil2.logDebug("RealPayActivity onCreate>>");
        
        context = this;
        
        setContentView(R.layout.activity_pay);

        payLayout = (RelativeLayout) findViewById(R.id.PayLay);
        payInfoText = (TextView) findViewById(R.id.PayInfo);
        weiPayButton = (RelativeLayout) findViewById(R.id.PayWeiBtn);
        weiPayButton.setOnClickListener(this);
        zhiPayButton = (RelativeLayout) findViewById(R.id.PayZhiBtn);
        zhiPayButton.setOnClickListener(this);

        Intent intent = getIntent();
        apkName = intent.getStringExtra("apkName");
        packageName = intent.getStringExtra("packageName");
        apkFile = intent.getStringExtra("apkFile");
        flag = intent.getBooleanExtra("flag", true);
        version = intent.getStringExtra("version");
        gmId = intent.getIntExtra("mGmId", 0);
        create = intent.getBooleanExtra("create", true);
        userId = intent.getIntExtra("userID", 0);
        
        // Payment begins as soon as the activity is created; there is no separate user action to
        // start it.
        startGetPayInfo();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with AnalyticsHelper.onResume in onResume, so the session is paused and resumed
        // with the activity.
        AnalyticsHelper.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }    
}
