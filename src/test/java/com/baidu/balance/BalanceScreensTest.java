/*
 * Drives two balance screens under Robolectric while no wallet is logged in. The history screen is
 * started through Host and checked for its title, its not-logged-in texts and the toast from its
 * login button. The cashback screen is built with an ActivityController, so tests can feed it
 * answers through handleResponse, recreate it and lay it out. The page helper builds those
 * answers.
 */
package com.baidu.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.balance.datamodel.CashbackResponse;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Baidu wallet's balance screens, opened by explicit intent, with the wallet's not-logged-in answers. */
@RunWith(RobolectricTestRunner.class)
public class BalanceScreensTest {
    @Test
    public void historyShowsNotLoggedInAndItsLoginIsRefused() {
        Activity a = Host.start(new Intent(Host.app(), BalanceTransActivity.class));
        assertEquals("余额明细", a.getTitle().toString());
        List<String> texts = Host.texts(a);
        assertTrue(texts.toString(), texts.contains("您还没有登录百度钱包") && texts.contains("立即登录"));
        // The login button must only toast: the screen staying open shows that the click does not
        // close it.
        a.findViewById(R.id.bd_wallet_do).performClick();
        assertEquals("暂不支持登录", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cashbackKeepsAnAnswerAcrossRecreateAsksAgainWithoutOneAndClosesWhenNotLoggedIn() {
        ActivityController<CashbackBalanceActivity> c = cashback();
        c.get().handleResponse(6, page("12.50", 2), null); // the wallet's answer, before its bean's 5003 runs
        c.recreate(); // the new screen is built from the saved answer, with no request
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = c.get();
        assertEquals("返现", a.getTitle().toString());
        assertEquals("12.50元", ((TextView) a.findViewById(R.id.bd_wallet_balance)).getText().toString());
        // A null toast shows that no not-logged-in answer reached the recreated screen.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A second controller starts fresh, so it has no saved answer when it is recreated.
        ActivityController<CashbackBalanceActivity> early = cashback();
        early.recreate(); // before any answer: nothing saved to show, so the records are asked for again
        shadowOf(Looper.getMainLooper()).idle();
        // This time the repeated request gets the not-logged-in answer, which toasts and finishes
        // the screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(early.get().isFinishing());
    }

    @Test
    public void cashbackPullDownEmptiesTheShownRowsAndTheListStaysUsable() {
        CashbackBalanceActivity a = cashback().get();
        a.handleResponse(6, page("3", 2), null);
        // The list is taken as the pull view's first child, so this cast holds only while that
        // layout order does.
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.bd_wallet_pull_up_view)).getChildAt(0);
        // List rows exist only after layout, so the two rows can be counted only once the screen
        // is measured at 720x1280.
        Host.laidOut(a);
        assertEquals(2, list.getChildCount());
        a.refresh(); // the pull-down listener's call
        int[] row = new int[2];
        list.getChildAt(0).getLocationInWindow(row);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the first row
            // Tapping a row that refresh has just emptied must not throw; the next layout then
            // shows no rows.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row[0] + 5, row[1] + 5, 0));
        }
        Host.laidOut(a);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Builds the cashback screen and runs it to resumed, returning the controller so callers can
     * recreate it.
     */
    private static ActivityController<CashbackBalanceActivity> cashback() {
        return Robolectric.buildActivity(CashbackBalanceActivity.class,
                new Intent(Host.app(), CashbackBalanceActivity.class)).create().start().resume();
    }

    /**
     * A one-page answer with the given balance text, a total equal to rows, and items whose
     * descriptions differ by index: page("3", 2) gives two items ending in 0 and 1.
     */
    private static CashbackResponse page(String balance, int rows) {
        CashbackResponse r = new CashbackResponse();
        r.balance = balance;
        r.total = rows;
        r.items = new CashbackResponse.CashbackItem[rows];
        for (int i = 0; i < rows; i++) {
            r.items[i] = new CashbackResponse.CashbackItem();
            r.items[i].actionDesc = "返现" + i;
        }
        return r;
    }
}
