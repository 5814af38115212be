/*
 * Checks the app's entry points under Robolectric. SplashActivity with every permission granted
 * leads to MainPageActivity, which lists its default copies in order. A refused permission closes
 * the splash with a toast and a jump to the platform permission request. The SplashXActivity guide
 * stores its seen flag only when its last page is tapped.
 */
package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.untils.SharedDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app's start: launcher → splash → main page; a refused permission; the guide's own launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsMainPageWithDefaultAppsInOrder() {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // Host.start returns the activity showing once the start settles, which here is the main
        // page and not the splash.
        Activity shown = Host.start(SplashActivity.class);
        assertEquals(MainPageActivity.class, shown.getClass());
        List<String> texts = Host.texts(shown);
        // Only the relative order is checked, so other texts between the labels don't matter; a
        // missing label gives -1 and fails the check.
        int wei = texts.indexOf("微信1"), qq = texts.indexOf("QQ1"), momo = texts.indexOf("陌陌1");
        assertTrue(texts.toString(), wei >= 0 && wei < qq && qq < momo);
    }

    @Test
    public void refusedPermissionShowsToastAndCloses() {
        // setup() runs the splash through its lifecycle to the point where it asks for
        // permissions, which its shadow records.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Answers the recorded request with every permission denied.
        splash.onRequestPermissionsResult(1, asked, refused);
        assertEquals("由于您没有给予足够权限，应用可能会退出", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // The refusal starts the permission request screen exactly once; the second read is null
        // because no further start is queued.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void guideShowsFourPagesAndRecordsItOnTheLastTap() {
        Activity nav = Host.start(SplashXActivity.class);
        ViewPager pager = (ViewPager) nav.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Moves to the last page without animation; the flag must still be 0 because paging alone
        // records nothing.
        for (int page = 1; page < 4; page++) pager.setCurrentItem(page, false);
        assertEquals(0, SharedDataUtils.getIntOrDefault(nav, "guide", 0));
        for (int i = 0; i < pager.getChildCount(); i++) { // the last page is the one that answers taps
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        // Only the tap on the last page stores guide = 1 and closes the guide.
        assertEquals(1, SharedDataUtils.getIntOrDefault(nav, "guide", 0));
        assertTrue(nav.isFinishing());
    }
}
