/*
 * Covers the main page's features for a copy once it exists: desktop shortcuts handled by
 * ShortcutHandleActivity, renaming and icon choice, the menu, and home-screen widgets. Setup
 * installs the phone apps plus a camera and a gallery whose intent filters become the picture
 * sources, gives every app an adaptive icon, refreshes static caches and starts at the splash.
 * Most tests make a copy with copy and enter select mode with select. They then tap a bottom-menu
 * button and check toasts, broadcasts and started activities through Robolectric shadows.
 * shortcutOf turns a copy into the intent a launcher would store, which tests replay later, and
 * teardown drops the cached items and stored rename.
 */
package com.taldalia.Avatar.activity;

import static com.taldalia.Avatar.activity.MainPageCopiesTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.SystemReporter;
import com.taldalia.Avatar.untils.VersionUtils;
import com.taldalia.Avatar.view.AppBigView;
import com.taldalia.Avatar.view.changeApp.PicturePicView;
import com.taldalia.Avatar.view.widget.WidgetAppProvider;
import com.taldalia.Avatar.view.widget.WidgetAppUpdateProvider;

import demo.example.com.libex.database.LibDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Main page, issue 4: desktop shortcut and opening a copy from it, rename and icon, menu, widgets. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFeaturesTest {
    /**
     * A gallery activity registered in setup; the pick test expects the pick intent to name this
     * exact component.
     */
    private static final ComponentName GALLERY = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
    private MainPageActivity main;

    @Before
    public void phoneWithAppsAndTheAppStarted() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.installApp("com.example.camera", "相机", "1.0");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "com.example.camera.Main"), capture);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("image/*");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(GALLERY);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(GALLERY, pick);
        for (String[] a : Host.PHONE_APPS) { // launcher icons on SDK 26+ are adaptive
            // Two layers from the same blank 108×108 bitmap form an AdaptiveIconDrawable, so the
            // code drawing a copy's icon meets an adaptive icon rather than a plain bitmap.
            Drawable layer = new BitmapDrawable(Host.app().getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
            shadowOf(Host.app().getPackageManager()).setApplicationIcon(a[0], new AdaptiveIconDrawable(layer, layer));
        }
        Host.grantAll();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a user touches the screen
        // Static caches outlive a test in Robolectric's shared sandbox; a new process starts with them empty.
        PluginUtils.clearCache();
        // Both package scans are run again here so their static lists include the camera and
        // gallery just added.
        PackageUtils.getLaunchablePackages(Host.app(), true);
        PackageUtils.getImageResolveList(Host.app(), true);
        main = (MainPageActivity) Host.start(SplashActivity.class);
    }

    @After
    public void dropCachedItemsAndStoredName() {
        PluginUtils.clearCache();
        LibDBManager.initIfNot(Host.app()); // its database outlives the test too
        // Removes the stored record for user 0's copy so a rename saved in one test does not show
        // in the next.
        LibDBManager.delAppInfo("com.tencent.mm", 0);
    }

    @Test
    public void addToDesktopSendsInstallShortcutForTheCopy() throws Exception {
        // Selecting the copy shows the bottom menu, whose AddDeskTop button sends the
        // INSTALL_SHORTCUT broadcast with a name, icon and launch intent.
        select(copy("微信1"));
        main.findViewById(R.id.AddDeskTop).performClick();
        assertEquals("已添加到桌面：微信1", ShadowToast.getTextOfLatestToast());
        Intent install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("微信1", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent targets ShortcutHandleActivity and carries the package under the
        // extra key the handler reads, not the host app's own launch intent.
        assertEquals(ShortcutHandleActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("com.tencent.mm", launch.getStringExtra("_VA_|_packagename_"));
        // The bottom menu closes once the shortcut is added.
        assertEquals(View.GONE, main.findViewById(R.id.BottomMenuLay).getVisibility());
    }

    @Test
    public void onHuaweiTheTipComesFirstUntilItsBoxIsTicked() throws Exception {
        // With this manufacturer set, the button first shows a tip dialog and sends no broadcast
        // until the user confirms.
        ShadowBuild.setManufacturer("HUAWEI");
        select(copy("微信1"));
        main.findViewById(R.id.AddDeskTop).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().noneMatch(b -> b.getAction().endsWith("INSTALL_SHORTCUT")));
        ((CheckBox) tip.findViewById(R.id.MsgCheckBox)).performClick();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("微信1", lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT").getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        shadowOf(Host.app()).clearBroadcastIntents();
        select(tile(main, "微信1", 0));
        main.findViewById(R.id.AddDeskTop).performClick();
        assertEquals(tip, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT"));
    }

    @Test
    public void shortcutOpensItsCopy() throws Exception {
        Intent shortcut = shortcutOf(copy("微信1"));
        // Round-tripping through toUri and parseUri gives the intent in the form a launcher
        // delivers it, keeping only what survives as a URI.
        Activity handler = Robolectric.buildActivity(ShortcutHandleActivity.class, Intent.parseUri(shortcut.toUri(0), 0)).setup().get();
        assertEquals("正在准备，请稍候…", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"), started.getComponent());
        // The handler toasts, starts the copy's main activity in the host package and finishes
        // itself.
        assertTrue(handler.isFinishing());
    }

    @Test
    public void renameAndAppIconShowOnTheGridAndInLaterStartsUntilReset() throws Exception {
        select(copy("微信1"));
        main.findViewById(R.id.ChangeApp).performClick();
        ((EditText) main.findViewById(R.id.ChangeAppInput)).setText("工作号");
        // Cell 0 of this icon list opens the picture sources, so cell 1 is the first app icon; the
        // typed name and that icon are applied together on OK.
        GridView icons = (GridView) main.findViewById(R.id.ChangeAppIconList);
        // The icon list fills after a post, so the looper is idled before a cell is clicked.
        idle();
        icons.performItemClick(icons.getChildAt(1), 1, 0);
        main.findViewById(R.id.ChangeAppOkBtn).performClick();
        assertEquals(256, iconOf(tile(main, "工作号", 0)).getIntrinsicWidth()); // the chosen app icon, redrawn

        // Clearing the cache and restarting from the splash makes the grid reload name and icon
        // from storage, proving the rename was saved; reset then brings back the default label.
        PluginUtils.clearCache();
        main = (MainPageActivity) Host.start(SplashActivity.class);
        select(tile(main, "工作号", 0));
        main.findViewById(R.id.ChangeApp).performClick();
        main.findViewById(R.id.ChangeAppResetBtn).performClick();
        assertNotNull(tile(main, "微信1", 0));
    }

    @Test
    public void cameraPhotoIsCroppedIntoTheIcon() throws Exception {
        GridView sources = pictureSources();
        // Source 0 is the camera: it starts IMAGE_CAPTURE with an output URI under the app's own
        // authority, and an OK result then starts the crop on that same URI.
        sources.performItemClick(sources.getChildAt(0), 0, 0);
        Intent capture = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.taldalia.Avatar", photo.getAuthority());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // The crop answers with a 90×90 bitmap in the data extra, which becomes the icon once OK
        // is tapped, so the tile's drawable is 90 wide.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
        main.findViewById(R.id.ChangeAppOkBtn).performClick();
        assertEquals(90, iconOf(tile(main, "微信1", 0)).getIntrinsicWidth());
    }

    @Test
    public void pickedImageIsCroppedToo() throws Exception {
        GridView sources = pictureSources();
        sources.performItemClick(sources.getChildAt(1), 1, 0); // sources: cameras first, then pickers
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(GALLERY, pick.intent.getComponent());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The pick is started for a result with request code 1002, and the URI it returns is
        // passed to the crop unchanged.
        assertEquals(1002, pick.requestCode);
        android.net.Uri image = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(image, crop.getData());
        // a cropper that answers with extras but no bitmap leaves the icon as it is
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", image));
        main.findViewById(R.id.ChangeAppOkBtn).performClick();
        // Only the drawable's type is checked, since the icon the copy already had stays in place.
        assertTrue(iconOf(tile(main, "微信1", 0)) instanceof BitmapDrawable);
    }

    @Test
    public void pickerShowsAListSetWhileItIsOnScreen() throws Exception {
        GridView sources = pictureSources();
        // Lays out the main page so the GridView creates child views for both sources.
        Host.laidOut(main);
        assertEquals(2, sources.getChildCount());
        // A list holding only the first, camera, entry is set from another thread, the way the
        // background scan sets it.
        ArrayList<PackageUtils.ResolveEntry> cameraOnly = new ArrayList<>(PackageUtils.getImageResolveList(Host.app(), false).subList(0, 1));
        Thread scan = new Thread(() -> ((PicturePicView) main.findViewById(R.id.PicturePicView)).setData(cameraOnly)); // as the scan sets it
        scan.start();
        scan.join();
        // Data set from a worker reaches the grid through the main looper, so after idling and a
        // new layout the grid shows one source.
        idle();
        Host.laidOut(main);
        assertEquals(1, sources.getChildCount());
    }

    @Test
    public void menuOpensFaqPageAndAboutAndHelpBarStaysHidden() throws Exception {
        // The more icon opens a menu whose first child opens the FAQ page and whose second opens
        // the about page.
        main.findViewById(R.id.TitleMoreIcon).performClick();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.MenuView);
        assertTrue(Host.texts(main).containsAll(java.util.Arrays.asList("常见问题", "关于")));
        menu.getChildAt(0).performClick();
        Activity faq = Host.start(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.TitleText)).getText().toString());
        assertEquals(SystemReporter.getFaqUrl(), shadowOf((WebView) faq.findViewById(R.id.HTMLWebViewInfo)).getLastLoadedUrl());
        main.findViewById(R.id.TitleMoreIcon).performClick();
        menu.getChildAt(1).performClick();
        assertEquals(AboutActivity.class, Host.start(shadowOf(Host.app()).getNextStartedActivity()).getClass());

        // Tapping the help bar hides it, and a fresh start from the splash keeps it hidden, so the
        // choice is stored.
        main.findViewById(R.id.NotifyHelp).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.NotifyHelp).getVisibility());
        main = (MainPageActivity) Host.start(SplashActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.NotifyHelp).getVisibility());
    }

    @Test
    public void eachWidgetShowsAndOpensItsOwnCopy() throws Exception {
        copy("微信1");
        copy("QQ1");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // Both widget providers are checked the same way: two widgets are created, and the second
        // must show and open the second copy.
        for (Class<? extends android.appwidget.AppWidgetProvider> provider : java.util.Arrays.asList(WidgetAppProvider.class, WidgetAppUpdateProvider.class)) {
            int[] ids = widgets.createWidgets(provider, R.layout.widget_app, 2);
            View second = widgets.getViewFor(ids[1]);
            // Widgets map to copies in order, so the second widget shows the second copy's name
            // and icon.
            assertEquals("QQ1", ((TextView) second.findViewById(R.id.appName)).getText().toString());
            assertNotNull(((ImageView) second.findViewById(R.id.appIcon)).getDrawable());
            second.findViewById(R.id.appIcon).performClick();
            Intent tap = shadowOf(Host.app()).getNextStartedActivity();
            // The widget's tap starts ShortcutHandleActivity, and running it starts the copy in
            // its host package.
            Robolectric.buildActivity(ShortcutHandleActivity.class, tap).setup();
            assertEquals("com.tencent.mobileqq", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void afterTheHostAppUpdatesTheShortcutRemakesTheCopyThenOpensIt() throws Exception {
        Intent shortcut = shortcutOf(copy("微信1"));
        // Installing a newer host version after the shortcut exists makes the handler update
        // first: it toasts, starts nothing at once, and starts the app only after the main looper
        // runs up to 10 s.
        Host.installApp("com.tencent.mm", "微信", "2.0");
        Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup();
        assertEquals("正在更新…", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("com.tencent.mm", shadowOf(Host.app()).getNextStartedActivity().getPackage());
        // The copy is remade off the main thread, so the test polls for the new plugin version.
        Host.await("copy remade at 2.0", () -> "2.0".equals(VersionUtils.getPluginVersionName("com.tencent.mm"))); // on a background thread
    }

    @Test
    public void shortcutExtrasFindOnlyItsOwnCopyAndReportItGone() throws Exception {
        // With two copies present, deleting the shortcut's own copy leaves the other in place, yet
        // the handler still reports it gone, starts nothing and finishes, so it matches only its
        // own copy.
        copy("微信1");
        Intent shortcut = shortcutOf(copy("QQ1"));
        select(tile(main, "QQ1", 0));
        main.findViewById(R.id.DeleteLay).performClick();
        idle();
        Activity handler = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup().get();
        assertEquals("应用已被删除", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(handler.isFinishing());
    }

    /** Taps the placeholder tile and waits for the copy the app makes from it. */
    private AppBigView copy(String label) throws Exception {
        // The tapped placeholder (state 1) becomes a copy (state 0) under the same label.
        tile(main, label, 1).performClick();
        return tile(main, label, 0);
    }

    /** Opens the change panel of a new copy and taps its picture cell; returns the picture sources. */
    private GridView pictureSources() throws Exception {
        // Makes and selects a new copy, opens the change panel and taps cell 0, the picture cell,
        // so the picture panel shows with its source grid.
        select(copy("微信1"));
        main.findViewById(R.id.ChangeApp).performClick();
        GridView icons = (GridView) main.findViewById(R.id.ChangeAppIconList);
        idle();
        icons.performItemClick(icons.getChildAt(0), 0, 0);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.PicturePicView).getVisibility());
        return (GridView) main.findViewById(R.id.PickAppIconList);
    }

    private void select(AppBigView tile) {
        // A long press enters select mode, and the looper is idled so the bottom menu is up before
        // any of its buttons is clicked.
        tile.performLongClick();
        idle();
    }

    private Intent shortcutOf(AppBigView copy) {
        select(copy);
        main.findViewById(R.id.AddDeskTop).performClick();
        // Clearing started activities keeps later getNextStartedActivity checks from seeing
        // anything this step started.
        shadowOf(Host.app()).clearNextStartedActivities();
        return lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT").getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with this action, failing the test
     * if none was sent.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent b : shadowOf(Host.app()).getBroadcastIntents()) if (action.equals(b.getAction())) last = b;
        assertNotNull(action, last);
        return last;
    }

    private static Drawable iconOf(AppBigView tile) {
        // Reads the drawable currently shown in the tile's icon view.
        return ((ImageView) tile.findViewById(R.id.AppBigIcon)).getDrawable();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms so posted UI work is finished before
        // the next check.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
