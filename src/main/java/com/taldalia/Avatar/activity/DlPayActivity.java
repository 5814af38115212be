/*
 * A demo payment screen that starts a DLPay payment from form fields and reports the outcome in a
 * toast. onCreate fills the form with placeholder app id and key values and uses the current time
 * as the order id. It then wires six buttons that all follow one path: check the amount text with
 * isNumeric, reject values at or below zero, read the other fields, and call
 * DLPayManager.startDLPaysdk. Five of the buttons also pass a channel string. Each SDK callback
 * turns its result code into a Message for the shared handler, which sets a new order id and picks
 * the toast. onPause and onResume report page visibility to the analytics helper.
 */
package com.taldalia.Avatar.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsHelper;
import com.aldalin.dlpaysdk.activity.DLPayManager;
import com.aldalin.dlpaysdk.callback.DLCallBack;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.CollectUtils;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class DlPayActivity extends BaseActivity{

    protected ProgressDialog progressDialog;
    private Button payButton,alipayButton,bfbButton,wechatButton,dkButton,channelButton;
    private EditText subjectEdit,amountEdit,bodyEdit,orderIdEdit,notifyUrlEdit;
    private TextView appIdText,appKeyText;
    /**
     * A snapshot of the form taken on each valid press. The next press overwrites it, so these
     * fields always hold the values of the most recent attempt.
     */
    private String appId,subject,body,orderId,notifyUrl;
    /**
     * The amount in fen (the smallest currency unit), as the toast text says. It is parsed from
     * amountEdit by whichever button was pressed last and handed to the SDK as an int.
     */
    private int amount;

    /**
     * Fetched again from DLPayManager.getInstance on every valid press, not once in onCreate.
     */
    private DLPayManager dlPayManager;


    /**
     * Accepts an optional leading '+' or '-' followed by one or more digits, with nothing else,
     * whose value fits in an int, as the callers parse it with Integer.parseInt. For example, "12"
     * and "+12" match, while "1.5", "", " 12" and "12345678901" do not. Callers trim first, so
     * surrounding spaces are already gone. The pattern is compiled again on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches() && new BigInteger(str).bitLength() < 32;
    }

    /**
     * Used by the handler to build each result toast from a string resource.
     */
    private String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added. BaseActivity.onCreate already installs the
        // decor, so it runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because they look up views
        // inside it.
        setContentView(R.layout.activity_pay_dl);
        payButton=(Button)findViewById(R.id.paybut);
        alipayButton=(Button)findViewById(R.id.paybut2);
        bfbButton=(Button)findViewById(R.id.paybut3);
        wechatButton=(Button)findViewById(R.id.paybut4);
        dkButton=(Button)findViewById(R.id.paybut5);
        channelButton=(Button)findViewById(R.id.paybut6);
        subjectEdit=(EditText)findViewById(R.id.subject_edt);
        amountEdit = (EditText) findViewById(R.id.amount_edt);
        appIdText=(TextView) findViewById(R.id.appid_edt);
        // The app id and key views are filled with placeholder text. The key view's text is what
        // every button passes as the first argument to startDLPaysdk.
        appIdText.setText("YOUR_DLPAY_APP_ID");
        bodyEdit=(EditText)findViewById(R.id.body_edt);
        orderIdEdit=(EditText)findViewById(R.id.mchntoederno_edt);
        // The current time in milliseconds, written as decimal text, is the first order id. The
        // handler replaces it after every result, so a second payment does not reuse the first id.
        orderIdEdit.setText(""+System.currentTimeMillis());
        notifyUrlEdit=(EditText)findViewById(R.id.notifyurl_edt);
        appKeyText=(TextView)findViewById(R.id.appkey_edt);
        appKeyText.setText("YOUR_DLPAY_APP_KEY");

        // The default payment button. It validates like the others but calls the startDLPaysdk
        // overload that has no channel argument before the callback.
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text must pass isNumeric before Integer.parseInt runs. Input such as
                // "abc", "1.5" or a number beyond the int range stops here with the integer-fen
                // toast, so parseInt never sees it.
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    // isNumeric accepts signed values such as "-5" and also "0", so both are
                    // rejected here. Only amounts of at least 1 fen reach the SDK.
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        // Unlike the other fields, the order id is read without trim, so it is
                        // sent exactly as it appears in the box.
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        // The instance is created with the literal placeholder id, not with the
                        // appId string read from the text view above.
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        // The three empty strings fill the SDK's remaining string parameters. The
                        // result arrives later through the DLCallBack, not as a return value.
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        // The result is not shown here. It is posted to the
                                        // handler so the toasts and the order id reset run on the
                                        // thread that created the activity. An empty message
                                        // becomes "空值", as on the other buttons.
                                        Message message = new Message();
                                        message.obj = resultMessage != null && !resultMessage.equals("") ? resultMessage : "空值";
                                        // resultCode has to be a decimal integer string for
                                        // parseInt. The handler gives 0, -1, 1 and 2 their own
                                        // toasts, and any other value gets the generic failure
                                        // toast.
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });

        // The same flow as payButton, except that "alipay" is passed as the extra argument before
        // the callback.
        alipayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                "alipay",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        Message message = new Message();
                                        // Substituting "空值" for a null or empty message means
                                        // msg.obj is never null. The handler's -1 branch relies on
                                        // that when it calls msg.obj.toString().
                                        if(resultMessage!=null&&!resultMessage.equals("")) {
                                            message.obj = resultMessage;
                                        }else{
                                            message.obj="空值";
                                        }
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });
        // The same flow again, with "bfb" as the extra argument.
        bfbButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                "bfb",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        Message message = new Message();
                                        if(resultMessage!=null&&!resultMessage.equals("")) {
                                            message.obj = resultMessage;
                                        }else{
                                            message.obj="空值";
                                        }
                                        // The code is parsed on the SDK's calling thread, and only
                                        // the finished Message crosses over to the handler.
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });

        // The same flow, with "wechat" as the extra argument.
        wechatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                "wechat",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        Message message = new Message();
                                        if(resultMessage!=null&&!resultMessage.equals("")) {
                                            message.obj = resultMessage;
                                        }else{
                                            message.obj="空值";
                                        }
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });
        // The same flow, with "dk" as the extra argument.
        dkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                "dk",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        Message message = new Message();
                                        if(resultMessage!=null&&!resultMessage.equals("")) {
                                            message.obj = resultMessage;
                                        }else{
                                            message.obj="空值";
                                        }
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });
        // The same flow, but the extra argument is the digit string "5000000001", where the other
        // buttons pass a word.
        channelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isNumeric(amountEdit.getText().toString().trim())){
                    GmToast.showToastWithDuration(DlPayActivity.this, "金额为分单位，请输入整数", Toast.LENGTH_SHORT);
                }else{
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    if (amount <= 0) {
                        GmToast.showToastWithDuration(DlPayActivity.this, "金额不能小于0", Toast.LENGTH_SHORT);
                    } else {
                        appId = appIdText.getText().toString().trim();
                        body = bodyEdit.getText().toString().trim();
                        orderId = orderIdEdit.getText().toString();
                        notifyUrl = notifyUrlEdit.getText().toString().trim();
                        subject = subjectEdit.getText().toString().trim();
                        dlPayManager = DLPayManager.getInstance(DlPayActivity.this, "YOUR_DLPAY_APP_ID");
                        dlPayManager.startDLPaysdk(appKeyText.getText().toString(),
                                subject,
                                amount,
                                body,
                                orderId,
                                notifyUrl,
                                "",
                                "",
                                "",
                                "5000000001",
                                new DLCallBack() {
                                    public void dlPayResult(String resultCode, String resultMessage) {
                                        Message message = new Message();
                                        if(resultMessage!=null&&!resultMessage.equals("")) {
                                            message.obj = resultMessage;
                                        }else{
                                            message.obj="空值";
                                        }
                                        // The same mapping as the other buttons: whatever integer
                                        // the SDK returns becomes msg.what, and the handler
                                        // chooses the toast from it.
                                        message.what = Integer.parseInt(resultCode);
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * new Handler() with no argument binds to the looper of the thread that constructs the
     * activity. This field initializer runs during that construction, so every posted result is
     * handled on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every result, success or not, replaces the order id with a fresh timestamp, so the
            // next press sends a different id.
            orderIdEdit.setText(""+System.currentTimeMillis());
            orderIdEdit.invalidate();
            // Codes map to the pay_success, pay_fail, pay_userCancel and pay_waiting strings for
            // 0, -1, 1 and 2.
            switch (msg.what) {
                case 0:
                    GmToast.showToastWithDuration(DlPayActivity.this, getResourceString(R.string.pay_success), Toast.LENGTH_SHORT);
                    break;
                case -1:
                    // Only code -1 appends the SDK message to the failure text. For example, a
                    // message "timeout" is shown right after the pay_fail string, and an empty
                    // message shows "空值".
                    GmToast.showToastWithDuration(DlPayActivity.this, getResourceString(R.string.pay_fail)+msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case 1:
                    GmToast.showToastWithDuration(DlPayActivity.this, getResourceString(R.string.pay_userCancel), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    GmToast.showToastWithDuration(DlPayActivity.this, getResourceString(R.string.pay_waiting), Toast.LENGTH_SHORT);
                    break;
                default:
                    // Any other code, such as 3 or -2, shows the failure string with no message.
                    GmToast.showToastWithDuration(DlPayActivity.this, getResourceString(R.string.pay_fail), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Each pause is paired with the onPageResume call below, so the analytics helper sees this
        // screen's visible periods.
        AnalyticsHelper.onPagePause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageResume(this);
        // Runs after the analytics call on every resume, including the first one after onCreate.
        CollectUtils.tellSystemIfNeed(this);
    }

}
