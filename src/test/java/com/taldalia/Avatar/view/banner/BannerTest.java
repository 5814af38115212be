/*
 * Starts the app through SplashActivity to reach the main page, then binds two banners to its
 * hidden BannerView. The test checks that the first banner's tap opens AppDetailActivity with its
 * package. It also checks that the pager moves on by itself after about six seconds, and that the
 * second banner's tap opens its URL. Finally it opens the detail intent it captured and checks the
 * expand header and the back icon on that page.
 */
package com.taldalia.Avatar.view.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.AppDetailActivity;
import com.taldalia.Avatar.activity.SplashActivity;
import com.taldalia.Avatar.data.BannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The main page's banner (hidden there by design) given two banners: it pages on by itself and each tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void twoBannersPageOnAndOpenDetailAndUrl() {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // Phone apps and granted permissions let the splash screen go on to the main page, where
        // the banner is found.
        Activity main = Host.start(SplashActivity.class);
        BannerView banner = (BannerView) main.findViewById(R.id.TopBanner);
        assertEquals(View.GONE, banner.getVisibility());
        ArrayList<BannerData> list = new ArrayList<BannerData>();
        // A type 1 banner carries a package and opens the detail page. A type 2 banner carries a
        // URL and opens it with ACTION_VIEW.
        list.add(banner(1, "微信", "com.tencent.mm", null));
        list.add(banner(2, "活动", null, "https://www.example.com/act"));
        banner.bindBannerData(list);

        ViewFlow flow = (ViewFlow) banner.findViewById(R.id.BannerPager);
        TextView name = (TextView) banner.findViewById(R.id.BannerName);
        assertEquals("微信", name.getText().toString());
        flow.getSelectedView().performClick();
        Intent detail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.tencent.mm", detail.getStringExtra("pkgName"));

        // After 5.9 s of main-looper time the first banner is still shown. Another 0.2 s, 6.1 s in
        // all, brings the second one, so the page turns between those two times.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertEquals("微信", name.getText().toString());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("活动", name.getText().toString());
        flow.getSelectedView().performClick();
        Intent web = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/act", web.getDataString());

        // Opens the detail page from the intent the first banner's tap started, so the page gets
        // the same pkgName extra.
        Activity page = Host.start(detail);
        assertTrue(Host.texts(page).contains(page.getString(R.string.app_detail)));
        View header = page.findViewById(R.id.view_app_detail_expand);
        View hidden = page.findViewById(R.id.view_app_detail_hidden);
        TextView label = (TextView) page.findViewById(R.id.tv_app_detail_expand);
        assertEquals(View.GONE, hidden.getVisibility());
        // The header toggles the hidden section. Its label switches between the back_detail and
        // app_info_expand strings.
        header.performClick();
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertEquals(page.getString(R.string.back_detail), label.getText().toString());
        header.performClick();
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(page.getString(R.string.app_info_expand), label.getText().toString());
        page.findViewById(R.id.SubBackIcon).performClick();
        assertTrue(page.isFinishing());
    }

    private static BannerData banner(int type, String title, String pkg, String url) {
        BannerData b = new BannerData();
        b.mType = type;
        b.mTitle = title;
        b.mPackageName = pkg;
        b.mRedirectUrl = url;
        return b;
    }
}
