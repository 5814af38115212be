/*
 * Exercises the main page's app copies end to end, starting from the splash screen through start,
 * with the phone's apps installed and every permission granted. The app's own threads fill the
 * grid, so every check waits through tile. It idles the main looper in short steps until a tile
 * with the given label reaches the wanted mRealState and is visible. Copies are also checked
 * outside the screen through LibCore, VersionUtils and SharedDataUtils. The restore test writes
 * user XML files under VirtualEnvironment's root before start, so the first run finds them.
 */
package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VirtualEnvironment;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.lib.activity.LoadingActivity;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.taldalia.Avatar.untils.VersionUtils;
import com.taldalia.Avatar.view.AppBigView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 3: copies on the main page, run from the launcher with the phone's apps installed. */
@RunWith(RobolectricTestRunner.class)
public class MainPageCopiesTest {

    @Test
    public void tapOnPlaceholderMakesFreeCopyOfWeChat() throws Exception {
        MainPageActivity main = start();
        // The tap shows a loading dialog at once; the copy is made in the background, and the same
        // label then turns into state 0.
        tile(main, "微信1", 1).performClick();
        Dialog adding = ShadowDialog.getLatestDialog();
        assertEquals("正在添加…", ((TextView) adding.findViewById(R.id.GmLoadingText)).getText().toString());
        // Waiting for state 0 is what allows the toast, the plugin version and user 0's launch
        // intent to be checked next, and the loading dialog is gone by then.
        tile(main, "微信1", 0);
        assertEquals("微信1 创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", VersionUtils.getPluginVersionName("com.tencent.mm"));
        assertTrue(LibCore.get().getLaunchIntent("com.tencent.mm", 0) != null);
        assertTrue(!adding.isShowing());

        // For a placeholder whose app is not installed, the tap only shows a toast asking for the
        // install and makes no copy.
        tile(main, "陌陌1", 1).performClick();
        assertEquals("请先安装陌陌", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addListShowsHostAppsAndAnotherAppsCopyGoesToPay() throws Exception {
        MainPageActivity main = start();
        main.findViewById(R.id.AddAppIcon).performClick();
        // The add icon starts the next activity, which Host.start then builds; its loading dialog
        // stays up while the app list is gathered.
        Activity add = Host.start(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(AddMultiActivity.class, add.getClass());
        assertEquals("正在加载应用…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.GmLoadingText)).getText().toString());
        final ListView list = (ListView) add.findViewById(R.id.AddPageList);
        // The list fills asynchronously, so the test waits for a non-empty adapter before reading
        // labels.
        Host.await("list", () -> list.getAdapter().getCount() > 0);
        List<String> texts = Host.texts(add);
        // The header count of 3 and the order checked next require the popular section to list its
        // apps in a fixed order, with the other app below the first row.
        assertTrue(texts.toString(), texts.contains("热门应用(3)"));
        int row = texts.indexOf("便签");
        assertTrue(texts.toString(), texts.indexOf("微信") >= 0 && texts.indexOf("微信") < texts.indexOf("QQ") && row > 0);

        // The label's parent is its row, so the add button found inside it belongs to that app and
        // not to another row.
        View noteRow = (View) Host.find(add.getWindow().getDecorView(), "便签").getParent();
        Host.find(noteRow, "添加").performClick();
        ShadowLooper.idleMainLooper();
        // Adding this app does not make a copy; it opens RealPayActivity with the app's package
        // name in the packageName extra.
        Intent pay = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("com.example.notes", pay.getStringExtra("packageName"));

        add.findViewById(R.id.TitleBackIcon).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void tapOnCopyOpensHostAppForItsUser() throws Exception {
        MainPageActivity main = start();
        // A copy that is not running opens LoadingActivity for user 0 rather than the host app
        // directly.
        tile(main, "微信1", 1).performClick();
        tile(main, "微信1", 0).performClick();
        Intent loading = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(0, loading.getIntExtra("KEY_USER", -1));
        Activity screen = Host.start(loading);
        assertEquals("微信1", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        Intent[] opened = new Intent[1];
        // The loading screen starts the host app later, so the test polls until a started activity
        // appears and keeps it in the array for use after the lambda.
        Host.await("host app started", () -> (opened[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", opened[0].getComponent().getPackageName());

        // Now running: the next tap opens it straight away.
        tile(main, "微信1", 0).performClick();
        assertEquals("com.tencent.mm", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void deleteFromSelectModeRemovesCopy() throws Exception {
        MainPageActivity main = start();
        tile(main, "微信1", 1).performClick();
        // A long press enters select mode, showing the bottom menu with the copy's name in its
        // title.
        tile(main, "微信1", 0).performLongClick();
        View bar = main.findViewById(R.id.BottomMenuLay);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("编辑应用【微信1】", ((TextView) main.findViewById(R.id.BottomZoneTitle)).getText().toString());
        main.findViewById(R.id.DeleteLay).performClick();
        // After delete, the same label goes back to a placeholder (state 1), the bar hides, user
        // 0's installed app info is gone and the stored count_m reads 2.
        tile(main, "微信1", 1);
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(LibCore.get().getInstalledAppInfo("com.tencent.mm", 0));
        assertEquals(2, SharedDataUtils.getIntOrDefault(main, "count_m", 3));

        tile(main, "QQ1", 1).performClick();
        tile(main, "QQ1", 0).performLongClick();
        // Both the back key and the title back icon leave select mode without deleting the copy.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bar.getVisibility());
        tile(main, "QQ1", 0).performLongClick();
        main.findViewById(R.id.TitleBackIcon).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void hostAppRemovedMakesCopysTapSayDeleted() throws Exception {
        MainPageActivity main = start();
        tile(main, "QQ1", 1).performClick();
        AppBigView copy = tile(main, "QQ1", 0);
        // Once the host package is removed, tapping the copy toasts that the app is gone instead
        // of opening it.
        shadowOf(Host.app().getPackageManager()).deletePackage("com.tencent.mobileqq");
        copy.performClick();
        assertEquals("应用已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartRestoresCopiesListedInUserFiles() throws Exception {
        // Two user files, ids 0 and 1, each naming the same package, are written before the first
        // start, and the main page must then show two numbered copies of that app.
        File users = new File(VirtualEnvironment.getRootDirectory(), "data/system/users");
        users.mkdirs();
        for (int id = 0; id < 2; id++) {
            try (FileWriter w = new FileWriter(new File(users, id + ".xml"))) {
                w.write("<user id=\"" + id + "\"><packagename>com.tencent.mm</packagename></user>");
            }
        }
        MainPageActivity main = start();
        tile(main, "微信1", 0);
        tile(main, "微信2", 0);
        // preDoForUpdate must read 0 after the restore; the default of 1 passed here would show it
        // was never written.
        assertEquals(0, SharedDataUtils.getIntOrDefault(main, "preDoForUpdate", 1));
    }

    /**
     * Apps and permissions are set before Host.start runs the splash, and the cast expects the
     * splash to end on the main page.
     */
    private static MainPageActivity start() {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        return (MainPageActivity) Host.start(SplashActivity.class);
    }

    /** Waits (while the app's threads work) for the grid tile with this label and state, e.g. 0 copy, 1 placeholder. */
    static AppBigView tile(Activity a, String label, int state) throws Exception {
        // A one-element array lets the polling lambda hand back the tile it found.
        AppBigView[] found = new AppBigView[1];
        Host.await("tile " + label + "/" + state, () -> {
            // Each poll idles the main looper for 20 ms so UI updates posted by the app's threads
            // are applied between checks.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            View v = Host.find(a.getWindow().getDecorView(), label);
            // The label's parent is the AppBigView tile; null means the label is not on screen
            // yet, and the poll goes on.
            found[0] = v == null ? null : (AppBigView) v.getParent();
            return found[0] != null && found[0].getData().mRealState == state && found[0].getVisibility() == View.VISIBLE;
        });
        return found[0];
    }
}
