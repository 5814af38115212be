package com.baidu.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
        a.findViewById(R.id.bd_wallet_do).performClick();
        assertEquals("暂不支持登录", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cashbackKeepsItsStateAcrossRecreateAndClosesWhenNotLoggedIn() {
        ActivityController<CashbackBalanceActivity> c = Robolectric.buildActivity(CashbackBalanceActivity.class,
                new Intent(Host.app(), CashbackBalanceActivity.class)).create().start().resume();
        c.recreate(); // before its bean answers: the new screen is built from the saved state, with no request
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = c.get();
        assertEquals("返现", a.getTitle().toString());
        assertEquals("__.__元", ((TextView) a.findViewById(R.id.bd_wallet_balance)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        Activity fresh = Host.start(new Intent(Host.app(), CashbackBalanceActivity.class));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(fresh.isFinishing());
    }
}
