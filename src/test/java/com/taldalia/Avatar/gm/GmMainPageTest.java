/*
 * Drives GmMainPage as if started from its launcher icon. It covers the permission gate and the
 * main list of host apps with four copy slots each, creating and deleting copies by tapping slots,
 * and the add view listing apps without copies. It also covers reactions to package broadcasts and
 * the icon frame of GmRoundCornerImage. Each test starts from freshProcess's empty caches,
 * installs apps through Host and copies through copy, and opens pages with start. start records
 * each controller so that closePages can tear the pages down. Assertions read only what is shown,
 * through rows, locks, dialogTexts and shortcut broadcasts.
 */
package com.taldalia.Avatar.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.DialogUtils;
import com.lh.magic.client.core.LibCore;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.RealPayActivity;
import com.taldalia.Avatar.gm.activity.GmMainPage;
import com.taldalia.Avatar.gm.view.GmAppLineList;
import com.taldalia.Avatar.gm.view.GmRoundCornerImage;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GM main screen from its own launcher entry (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class GmMainPageTest {
    /**
     * Index 0 of the entry is the package name, as the uses of NOTES[0] show.
     */
    private static final String[] NOTES = Host.PHONE_APPS[2];
    /**
     * Every started page is kept so closePages can destroy it; a page left running would keep its
     * observers into later tests.
     */
    private final List<ActivityController<GmMainPage>> pages = new ArrayList<>();

    @Before
    public void freshProcess() {
        // what a new process starts with: the app's static caches are empty
        PackageUtils.clearInstalledPackages();
        PluginUtils.clearCache();
        AppConfig.getApkList().clear();
        // Dismisses any loading dialog DialogUtils still holds from an earlier test.
        DialogUtils.dismissLoading();
    }

    @Test
    public void permissionGate() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        GmMainPage page = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The page asks for exactly these three permissions in this order; the result arrays below
        // use the same order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // Refusing only the second entry, storage, is enough to close the page with a toast.
        page.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        assertEquals("未获得必要权限，应用即将退出", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        final GmMainPage second = start(); // location refused: loading doesn't need it
        second.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{0, 0, PackageManager.PERMISSION_DENIED});
        assertFalse(second.isFinishing());
        // PHONE_APPS has at least three entries, but without copies only the first two apps get
        // rows.
        Host.await("list", () -> rows(second).size() == 2);
        // A host app with no copies still shows four free slots, numbered 1 to 4.
        assertEquals("微信1 微信2 微信3 微信4", rows(second).get(0));
    }

    @Test
    public void mainListShowsMainAndSecondAppFirstAndAMissingOneAsTip() throws Exception {
        // PHONE_APPS[0] is left out, so its row shows an install tip instead of slots.
        Host.installApps(Host.PHONE_APPS[1], NOTES);
        Host.grantAll();
        // The notes app only gets a row because it has a copy for user 0.
        copy(NOTES[0], 0);
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 3);
        assertEquals(Arrays.asList("微信 您还没有安装微信", "QQ1 QQ2 QQ3 QQ4", "便签1 便签2 便签3 便签4"), rows(page));
        // the header tip states the copy limit only where one applies (AppConfig.isTipShown(): none here)
        assertFalse(Host.texts(page).toString().contains("最多可创建"));
    }

    @Test
    public void rowsAfterTheFirstTwoAreSortedByPinyinAndSlotsFollowTheLastCopy() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        // A further host app whose label sorts before the notes app by pinyin.
        Host.installApp("com.baidu.search", "百度", "1.0");
        Host.grantAll();
        // Users 0 and 2 give slots 1 and 3, and the free slots continue after the highest, 4 and
        // 5: 百度1 百度3 百度4 百度5.
        copy("com.baidu.search", 0, 2);
        copy(NOTES[0], 0);
        // A lone copy for user 1 makes the row QQ2 to QQ5, with the free slots following that
        // copy.
        copy("com.tencent.mobileqq", 1);
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 4);
        // 百 (baidu) sorts before 便 (bianqian) by pinyin, though after it by character code
        assertEquals(Arrays.asList("微信1 微信2 微信3 微信4", "QQ2 QQ3 QQ4 QQ5", "百度1 百度3 百度4 百度5", "便签1 便签2 便签3 便签4"), rows(page));
        // In the 百度 row, slots 1 and 3 hold copies and show no lock, while the free slots 4 and 5
        // are locked.
        assertEquals(Arrays.asList(false, false, true, true), locks(page, 2));
    }

    @Test
    public void tapOnAnEmptySlotCreatesACopy() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 2);
        // Tapping the free slot 微信1 starts a copy for user 0 behind a loading dialog.
        tap(page.getWindow().getDecorView(), "微信1");
        assertTrue(dialogTexts().contains("正在添加…"));
        // The copy is made off the main thread, so the test waits for the success toast before
        // checking that the dialog is gone.
        Host.await("toast", () -> "微信1创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The last install-shortcut broadcast carries the copy's label as its name.
        assertEquals("微信1", shortcut("com.android.launcher.action.INSTALL_SHORTCUT").getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Only slot 1 loses its lock, and LibCore then has a launch intent for the package as user
        // 0.
        assertEquals(Arrays.asList(false, true, true, true), locks(page, 0));
        assertTrue(LibCore.get().getLaunchIntent("com.tencent.mm", 0) != null);
    }

    @Test
    public void tapOnACopyAndOkDeletesIt() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // Copies for users 0 and 1 show as QQ1 and QQ2, so the QQ2 being deleted is user 1's copy.
        copy("com.tencent.mobileqq", 0, 1);
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 2);
        tap(page.getWindow().getDecorView(), "QQ2");
        // The confirm dialog's title, message and two buttons, in view order.
        assertEquals(Arrays.asList("删除分身", "删除后该分身的数据将被清除，确定删除吗？", "取消", "确定"), dialogTexts());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The delete is finished through the main looper, so the looper is drained before the
        // broadcast and the slots are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ2", shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT").getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(Arrays.asList(false, true, true, true), locks(page, 1));
        assertNull(LibCore.get().getLaunchIntent("com.tencent.mobileqq", 1));
    }

    @Test
    public void addPageListsAppsWithoutCopiesAndAddsOne() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 2);
        // The add view opens inside the same page; GMAddPageBack and the back key later return to
        // the main list.
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("便签"));
        assertTrue(dialogTexts().contains("正在加载应用…"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only 便签 is offered, since the first two host apps always have rows on the main list.
        assertEquals(Arrays.asList("添加应用", "便签", "添加"), Host.texts(page));
        tap(page.getWindow().getDecorView(), "添加");
        shadowOf(Looper.getMainLooper()).idle();
        // a further app's first copy is paid for (AppConfig.getZeroCode() free copies): the pay screen gets userID -1
        Intent pay = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(NOTES[0], pay.getStringExtra("packageName"));
        assertEquals(-1, pay.getIntExtra("mGmId", 0));

        // Back from the add view restores the main list, whose first shown text is the 分身 title.
        page.findViewById(R.id.GMAddPageBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分身", Host.texts(page).get(0));
        assertTrue(Host.texts(page).contains("微信1"));
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("便签"));
        // The back key is consumed while the add view shows, so it closes that view and not the
        // activity.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.texts(page).contains("微信1"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void addListLeavesOutAppsWithCopies() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.installApp("com.example.maps", "地图", "1.0");
        Host.grantAll();
        // The notes app has a copy, so the add view offers only 地图.
        copy(NOTES[0], 0);
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 3);
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("地图"));
        assertEquals(Arrays.asList("添加应用", "地图", "添加"), Host.texts(page));

        // The 地图 copy appears after returning to the list, which then reloads with four rows, and
        // the add view then has nothing left to offer.
        copy("com.example.maps", 0);
        page.findViewById(R.id.GMAddPageBack).performClick();
        Host.await("list", () -> rows(page).size() == 4);
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("没有可添加的应用"));
    }

    @Test
    public void hostAppInstalledOrRemovedUpdatesBothLists() throws Exception {
        Host.installApps(Host.PHONE_APPS[1], NOTES);
        Host.grantAll();
        GmMainPage page = start();
        Host.await("list", () -> rows(page).size() == 2);
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("便签"));
        // Both the main list and the add view are loaded once before the broadcasts arrive.
        page.findViewById(R.id.GMAddPageBack).performClick();

        Host.installApp("com.tencent.mm", "微信", "1.0");
        // After the package-added broadcast, the 微信 row changes from the install tip to four free
        // slots.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mm")));
        Host.await("list", () -> rows(page).get(0).equals("微信1 微信2 微信3 微信4"));

        // Removing the only app the add view offered leaves it empty once the removal broadcast is
        // handled.
        shadowOf(Host.app().getPackageManager()).removePackage(NOTES[0]);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES[0])));
        tap(page.getWindow().getDecorView(), "添加应用");
        Host.await("add list", () -> Host.texts(page).contains("没有可添加的应用"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconWithAClearTopIsDrawnInsideTheGreyFrame() {
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        for (int x = 0; x < 100; x++) {
            // Only (99, 24) fails the condition x < 99 || y < 24, so rows 0 to 24 become clear
            // except that one pixel, which stays red.
            for (int y = 0; y < 25; y++) if (x < 99 || y < 24) icon.setPixel(x, y, Color.TRANSPARENT); // all but the last pixel sampled
        }
        GmRoundCornerImage view = new GmRoundCornerImage(Host.app());
        view.setImageBitmap(icon);
        view.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Pixel (5, 50) lies in the icon's red area, yet it must show the grey 0xFFF1F1F1, so the
        // icon is drawn inset inside the frame.
        assertEquals(0xFFF1F1F1, shown.getPixel(5, 50));
    }

    /** Starts the launcher entry (it opens no other screen); the page ends with the test, unregistering its observers. */
    private GmMainPage start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(Host.app(), GmMainPage.class));
        // setup() runs create, start and resume; idling then lets work queued on the main thread
        // run before the page is returned.
        pages.add(Robolectric.buildActivity(GmMainPage.class, launcher).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return pages.get(pages.size() - 1).get();
    }

    @After
    public void closePages() {
        // Runs pause, stop and destroy in lifecycle order for every page, including ones a test
        // already saw finishing.
        for (ActivityController<GmMainPage> page : pages) page.pause().stop().destroy();
    }

    /** The engine holds copies of a host app for these users (as from an earlier run). */
    private static void copy(String pkg, int... users) {
        // Installs the host app's APK in LibCore, passing 40 as it stands, then adds the package
        // for each listed user.
        LibCore.get().installPackage("/data/app/" + pkg + "/base.apk", 40);
        for (int u : users) LibCore.get().installPackageAsUser(u, pkg);
        // users must not be empty, since users[0] is read; the state call is made only when the
        // first user given is not 0.
        if (users[0] != 0) LibCore.get().setPackageState(pkg, 0);
    }

    /** Taps the view showing this text (or the clickable view holding it). */
    static void tap(View root, String text) {
        View v = Host.find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The texts of the dialog shown last. */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // With no dialog shown, the result is an empty list rather than null.
        if (dialog != null) texts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static Intent shortcut(String action) {
        Intent found = null;
        // Keeps overwriting, so the last matching broadcast wins; the result is null if none was
        // sent.
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    /** The main list's rows (header tip left out), each as the texts it shows. */
    static List<String> rows(GmMainPage page) {
        // Lays the page out first so the list has created its child views.
        Host.laidOut(page);
        GmAppLineList list = page.findViewById(R.id.GmMainPageAppLineList);
        List<String> rows = new ArrayList<>();
        // Starts after the header views, so the tip is skipped; only child views that exist are
        // read, so rows scrolled out of view are not listed.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            // Each row becomes its visible texts joined with spaces, such as "QQ1 QQ2 QQ3 QQ4".
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static List<Boolean> locks(GmMainPage page, int row) {
        GmAppLineList list = page.findViewById(R.id.GmMainPageAppLineList);
        // row counts from the first child after the headers.
        ViewGroup line = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + row);
        List<Boolean> locks = new ArrayList<>();
        for (int id : new int[]{R.id.GmHasAppItem0, R.id.GmHasAppItem1, R.id.GmHasAppItem2, R.id.GmHasAppItem3}) {
            // True where the slot's lock icon is visible, for the four slots in order.
            locks.add(line.findViewById(id).findViewById(R.id.GmAppItemLock).getVisibility() == View.VISIBLE);
        }
        return locks;
    }

    static void texts(View v, List<String> out) {
        // A hidden or gone view is skipped with all its children, and empty texts are left out, so
        // texts are collected in depth-first order as a user would see them.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
