/*
 * Exercises the pay flow for a copy of the com.example.notes app. openAddList walks from the
 * splash screen to the add list, and addNotes taps that app's add button with PayStandIn primed to
 * answer the order with a given payType and amount. The tests then follow RealPayActivity until it
 * shows its price panel or finishes with a toast. The failed field is shared state: an observer on
 * the add list bumps it on each refresh, which counts onPayFailed calls. Other tests check
 * NetworkRequests header signing and string posting against StandInServer, and each button of
 * DlPayActivity.
 */
package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalin.dlpaysdk.activity.DLPayManager;
import com.alipay.sdk.app.PayTask;
import com.common.network.NetworkRequests;
import com.common.sign.Md5SignUtil;
import com.lh.magic.client.core.LibCore;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.standin.PayStandIn;
import com.taldalia.Avatar.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

/** Issue 6: paying for a copy of 便签 (not a social app), from the app's start, against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealPayTest {
    /**
     * The toast expected whenever a payment is routed to DLPayManager instead of the PayTask SDK.
     */
    private static final String UNAVAILABLE = "支付失败：支付功能不可用";
    /**
     * Null until openAddList runs; JUnit makes a new instance per test, so each test opens the add
     * list at most once and reuses it.
     */
    private Activity add;
    private int failed; // AddMultiActivity.onPayFailed() refreshes the add list

    @Test
    public void orderFromServerShowsPricePanel() throws Exception {
        RealPayActivity pay = addNotes(0, 605);
        // Checked before panel() waits, so this sees the loading dialog while the order is
        // requested; once the panel is up, the same dialog must be hidden.
        assertEquals("正在连接服务器，请稍候…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.GmLoadingText)).getText().toString());
        panel(pay);
        // The 605 registered with PayStandIn is shown as ￥6.05, so the amount is in hundredths and
        // is divided by 100 for display.
        assertEquals("创建【便签】分身需支付￥6.05元", ((TextView) pay.findViewById(R.id.PayInfo)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PayStandIn.Order o = PayStandIn.orders().get(0);
        // Joins the stored order's fields so one assertion covers name, package, amount, payType 0
        // and state 0.
        assertEquals("便签|com.example.notes|605|0|0", o.apkName + "|" + o.pkgName + "|" + o.amount + "|" + o.payType + "|" + o.state);
        assertEquals(PayStandIn.NOTIFY_URL, o.notifyUrl);
    }

    @Test
    public void eachChannelEndsUnpaidAndPayTypeRoutesIt() throws Exception {
        // {payType, panel button (0: none), "alipay" for the Alipay SDK or the DL channel}
        Object[][] cases = {{1, 0, "alipay"}, {2, 0, "wechat"}, {0, R.id.PayWeiBtn, "wechat"}, {0, R.id.PayZhiBtn, "alipay"},
                {13, R.id.PayZhiBtn, "alipay"}, {34, R.id.PayZhiBtn, "dl alipay"}};
        for (Object[] c : cases) {
            // Primes PayTask with a cancel result, so a case that reaches the SDK ends with
            // PayTask's message after the failure prefix.
            PayTask.setNextResult("6001", "用户中途取消");
            RealPayActivity pay = addNotes((Integer) c[0], 600);
            if ((Integer) c[1] != 0) panel(pay).findViewById((Integer) c[1]).performClick();
            boolean sdk = c[2].equals("alipay");
            ended(pay, sdk ? "支付失败：用户中途取消" : UNAVAILABLE);
            // Strips the "dl " prefix so the last case checks that DLPayManager was asked for
            // alipay.
            if (!sdk) assertEquals(((String) c[2]).replace("dl ", ""), DLPayManager.lastChannel());
            PayTask.setNextResult("6001", "支付功能不可用");
        }
        // Every case must have refreshed the add list exactly once, and none may have left a copy
        // of the notes app.
        assertEquals(cases.length, failed);
        assertNull(LibCore.get().getInstalledAppInfo("com.example.notes", 0));
    }

    @Test
    public void orderThatTheTestMarksPaidGetsTheCopy() throws Exception {
        RealPayActivity pay = panel(addNotes(0, 600));
        // The order is marked paid on the server before the tap, so the success path sees a paid
        // order as well as PayTask's 9000 code.
        PayStandIn.markPaid(PayStandIn.orders().get(0).orderNo);
        PayTask.setNextResult("9000", "");
        pay.findViewById(R.id.PayZhiBtn).performClick();
        // The copy is made asynchronously, so the test polls LibCore for it under user 0.
        Host.await("copy of 便签", () -> LibCore.get().getInstalledAppInfo("com.example.notes", 0) != null);
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void dlPayResultCodesAndServerStateDecideTheEnd() throws Exception {
        // {DL code, toast, counts as failed}; "0" asks the server, whose order is still unpaid (state "0")
        String[][] cases = {{"1", "支付已取消", "0"}, {"2", "支付结果确认中", "0"}, {"5", "支付失败：", "1"}, {"0", "支付失败：0", "1"}};
        for (String[] c : cases) {
            // Counting from the value before each case keeps every case's check independent of the
            // earlier ones.
            int before = failed;
            DLPayManager.setNextResult(c[0], null);
            // payType 2 routes to the DL channel with no panel tap, as in the channel table above.
            ended(addNotes(2, 600), c[1]);
            // The DL code is the assertion message, so a failure names its case.
            assertEquals(c[0], before + Integer.parseInt(c[2]), failed);
        }
        assertNull(LibCore.get().getInstalledAppInfo("com.example.notes", 0));
    }

    @Test
    public void withNoNetworkTheOrderEndsWithNoNetworkToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The add list is opened while the network is still up, so only the order request meets
        // the missing network.
        openAddList();
        shadowOf(cm).setActiveNetworkInfo(null);
        ended(addNotes(0, 600), "支付失败：网络不可用，请检查网络连接");
        assertEquals(1, failed);
        // No order reaches PayStandIn, so the network check stops the flow before any request is
        // sent.
        assertTrue(PayStandIn.orders().isEmpty());
    }

    @Test
    public void requestHeadersAreSignedOverCommonParamKeyAndTime() throws Exception {
        Map<String, String> h = NetworkRequests.buildHeaders();
        assertEquals("common", h.get("H-Key"));
        // The common parameter is itself a JSON string, and its apiversion must be 5.
        assertEquals(5, new JSONObject(h.get("H-Common-Param")).getInt("apiversion"));
        // The yyyyMMddHHmmssSSS pattern gives 4+2+2+2+2+2+3 = 17 digits, and the parsed time must
        // lie within 60000 ms of now.
        long sent = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(h.get("H-Timestamp")).getTime();
        assertTrue(h.get("H-Timestamp"), h.get("H-Timestamp").length() == 17 && Math.abs(System.currentTimeMillis() - sent) < 60000);
        // H-Sign is the MD5 sign of the common param, the key "common" and the timestamp joined in
        // that order, so changing any of the three changes it.
        assertEquals(Md5SignUtil.sign(h.get("H-Common-Param") + "common" + h.get("H-Timestamp")), h.get("H-Sign"));
    }

    @Test
    public void aStringBodyIsPostedAsItIs() throws Exception {
        String[] got = new String[1];
        // The handler records the method and raw body, then replies with a small JSON object so
        // the client's callback gets a non-null answer.
        StandInServer.handle("/echo", exchange -> {
            got[0] = exchange.getRequestMethod() + " " + StandInServer.body(exchange);
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":0}");
        });
        JSONObject[] answer = new JSONObject[1];
        // The body is a JSON string, and the server must receive it character for character, with
        // POST as the method.
        NetworkRequests.postString(Host.app(), "http://api.appstore.example/echo", "{\"orderNo\":\"7\"}", r -> answer[0] = r, null, "echo");
        // postString answers through a callback, so the test polls until the answer arrives.
        Host.await("answer", () -> answer[0] != null);
        assertEquals("POST {\"orderNo\":\"7\"}", got[0]);
    }

    @Test
    public void dlPayScreenRunsEachButtonOnTheDlStandIn() {
        Activity dl = Host.start(new Intent(Host.app(), DlPayActivity.class));
        ((EditText) dl.findViewById(R.id.amount_edt)).setText("100");
        EditText orderNo = (EditText) dl.findViewById(R.id.mchntoederno_edt);
        int[] buttons = {R.id.paybut, R.id.paybut2, R.id.paybut3, R.id.paybut4, R.id.paybut5, R.id.paybut6};
        // One expected channel per button, in order: the first button sends an empty channel, and
        // the last sends a numeric one.
        String[] channels = {"", "alipay", "bfb", "wechat", "dk", "5000000001"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh order number for each tap; the screen must replace it afterwards, as
            // assertNotEquals checks.
            orderNo.setText("order" + i);
            dl.findViewById(buttons[i]).performClick();
            // Runs the main looper's pending tasks, which is where the pay result and its toast
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(channels[i], DLPayManager.lastChannel());
            // bfb: the Baidu wallet's doPay answers cancelled
            assertEquals(i == 2 ? "支付已取消" : UNAVAILABLE, ShadowToast.getTextOfLatestToast());
            assertNotEquals("order" + i, orderNo.getText().toString());
        }
        DLPayManager.setNextResult("-1", null); // a failure without a message
        dl.findViewById(R.id.paybut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failure with a null message shows 空值 after the failure prefix.
        assertEquals("支付失败：空值", ShadowToast.getTextOfLatestToast());
        ((EditText) dl.findViewById(R.id.amount_edt)).setText("12345678901"); // digits, but past an int
        dl.findViewById(R.id.paybut).performClick();
        // This toast comes without idling the looper, so the amount check runs at the tap itself.
        // 12345678901 is larger than Integer.MAX_VALUE, 2147483647.
        assertEquals("金额为分单位，请输入整数", ShadowToast.getTextOfLatestToast());
    }

    /** App start → main page → add icon → the loaded add list (watched for onPayFailed's refresh). */
    private void openAddList() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // SplashActivity hands over to the main page, whose add icon records a start of the add
        // screen; Robolectric only records that start, so the test starts the screen itself.
        Host.start(SplashActivity.class).findViewById(R.id.AddAppIcon).performClick();
        add = Host.start(shadowOf(Host.app()).getNextStartedActivity());
        ListView list = (ListView) add.findViewById(R.id.AddPageList);
        // The observer is registered only after the list is filled, so the initial load is not
        // counted in failed.
        Host.await("add list", () -> list.getAdapter().getCount() > 0);
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                failed++;
            }
        });
    }

    /** Taps 添加 on 便签 while the server orders with this payType and amount; returns the pay screen. */
    private RealPayActivity addNotes(int payType, int amount) throws Exception {
        // Opens the add list only on the first call in a test, so repeated orders share one add
        // screen and one observer.
        if (add == null) openAddList();
        // Primed before the tap, so the order that the tap leads to gets this payType and amount.
        PayStandIn.register(payType, amount);
        // Takes the parent of the 便签 label as its row, so the 添加 found next belongs to that app
        // and not to another one.
        View row = (View) Host.find(add.getWindow().getDecorView(), "便签").getParent();
        Host.find(row, "添加").performClick();
        // Flushes the main looper so the tap's start of RealPayActivity is recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        return (RealPayActivity) Host.start(shadowOf(Host.app()).getNextStartedActivity());
    }

    private static RealPayActivity panel(RealPayActivity pay) throws Exception {
        Host.await("price panel", () -> pay.findViewById(R.id.PayLay).getVisibility() == View.VISIBLE);
        // Returns the same activity so that calls can be chained, as in panel(pay).findViewById.
        return pay;
    }

    private static void ended(RealPayActivity pay, String toast) throws Exception {
        // Waits for the screen to finish, then checks only the latest toast; earlier toasts in the
        // same flow are not checked.
        Host.await("pay screen closed", pay::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
