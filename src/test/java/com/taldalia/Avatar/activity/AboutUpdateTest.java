package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.dialog.UpdateDialog;
import com.common.download.entity.DownloadPaths;
import com.common.download.services.DownloadService;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.standin.AboutStandIn;
import com.taldalia.Avatar.untils.AppExitUtils;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.taldalia.Avatar.untils.SystemReporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Main page → menu → 关于: name and version, its pages, the update check, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * The app's own version; serving it means there is no update.
     */
    private static final String APP_VERSION = "1.1.3.9";

    private static Activity startMain(String serverVersion) {
        AboutStandIn.register(serverVersion);
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        return Host.start(SplashActivity.class);
    }

    /**
     * A phone has one external storage root per process; Robolectric gives each test its own, while DownloadPaths and
     * FileProvider keep the first they see. This test takes DownloadPaths' root and leaves FileProvider none.
     */
    private void keepOneStorageRoot() throws Exception {
        // The root is taken from DownloadPaths, which keeps the first root it saw, so storage is
        // pointed at that same folder.
        File root = new File(DownloadPaths.DOWNLOAD_DIR).getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // A leftover apk would turn the next check into an install offer instead of a download.
        new File(DownloadPaths.APP_DIR, "weiAvatar.apk").delete();
        // Clearing FileProvider's roots makes it build them again from the storage root just set.
        forgetFileProviderRoots();
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a static field of FileProvider, so it is cleared by reflection because it
        // outlives each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The platform starts the service the app asked for. */
    private static void runService() {
        // Each call builds a new service instance for the next queued service intent.
        Robolectric.buildService(DownloadService.class, shadowOf(Host.app()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensItsPages() {
        // Menu entry 1 opens the About screen.
        Activity about = Host.fromMenu(startMain(APP_VERSION), 1);
        assertTrue(Host.texts(about).containsAll(java.util.Arrays.asList("关于", "分身", APP_VERSION, "已是最新版本")));
        // Rows, titles and urls are parallel arrays: each row must open a page with the matching
        // title that loads the matching url.
        int[] rows = {R.id.PrivacyLay, R.id.ConditionsLay, R.id.H5Page};
        String[] titles = {"隐私政策", "服务条款", "常见问题"};
        String[] urls = {SystemReporter.getPrivacyUrl(), SystemReporter.getConditionsUrl(), SystemReporter.getFaqUrl()};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity page = Host.start(shadowOf(Host.app()).getNextStartedActivity());
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.TitleText)).getText().toString());
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.HTMLWebViewInfo)).getLastLoadedUrl());
        }
    }

    @Test
    public void checkWithNoNewerVersionOnServerSaysNoUpdate() throws Exception {
        Activity about = Host.fromMenu(startMain(APP_VERSION), 1);
        about.findViewById(R.id.CheckNewVersion).performClick();
        // The check is answered in the background, so the test waits for the toast.
        Host.await("toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void newerVersionDownloadsWithProgressNotificationAndStartsInstaller() throws Exception {
        keepOneStorageRoot();
        Activity about = Host.fromMenu(startMain("1.1.4.0"), 1);
        about.findViewById(R.id.CheckNewVersion).performClick();
        Host.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the served version with a V prefix.
        assertEquals("V1.1.4.0", ((TextView) dialog.findViewById(R.id.Version)).getText().toString());
        dialog.findViewById(R.id.DoBtn).performClick();

        // The download button queued a service intent; this starts the service on it.
        runService();
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is polled until its text reaches the finished label.
        Host.await("下载完成", () -> shadowOf(nm).getNotification(1) != null
                && "下载完成".equals(String.valueOf(shadowOf(nm).getNotification(1).extras.get(Notification.EXTRA_TEXT))));
        Notification done = shadowOf(nm).getNotification(1);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));

        // Tapping the notification would send this saved intent, whose download extra holds the
        // apk path.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        File apk = new File(tap.getStringExtra("download"));
        assertArrayEquals(Files.readAllBytes(AboutStandIn.apk().toPath()), Files.readAllBytes(apk.toPath()));
        // Starting About with that intent is what asks for the installer.
        Robolectric.buildActivity(AboutActivity.class, tap).setup();
        Intent installer = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith(apk.getName()));
        // The notification is removed once the installer is started.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void quietCheckAtStartMarksTheNewVersionOnAbout() throws Exception {
        Activity main = startMain("1.2");
        // The quiet check at start stores 1 under the update key once it finds a newer version.
        Host.await("pref UpdateInfo", () -> SharedDataUtils.getIntOrDefault(main, AppExitUtils.KEY_UPDATE_INFO, 0) == 1);
        Activity about = Host.fromMenu(main, 1);
        assertTrue(Host.texts(about).contains("发现新版本"));
    }

    @Test
    public void closingOnWifiDownloadsQuietlyAndTheNextCheckOffersInstall() throws Exception {
        keepOneStorageRoot();
        Activity main = startMain("1.1.4.0");
        Host.await("quiet check", () -> SharedDataUtils.getIntOrDefault(main, AppExitUtils.KEY_UPDATE_INFO, 0) == 1);
        // Wifi is made the active network before the dialog is closed.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity about = Host.fromMenu(main, 1);
        about.findViewById(R.id.CheckNewVersion).performClick();
        Host.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Closing the dialog instead of accepting still queues a download, which runs without a
        // progress notification.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteIcon).performClick();
        runService();
        File apk = new File(DownloadPaths.APP_DIR, "weiAvatar.apk");
        Host.await("quiet download", apk::exists);
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));

        // With the apk now on disk, the same check offers installation, and its button starts the
        // installer on that file.
        about.findViewById(R.id.CheckNewVersion).performClick();
        Host.await("install dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.DoBtn).performClick();
        assertTrue(shadowOf(Host.app()).getNextStartedActivity().getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void versionIsNewerOnlyWhenAPartIsHigherAsANumber() {
        assertTrue(AppExitUtils.isNewerVersion("1.1.4.0", "1.1.3.9"));
        // Parts are compared as numbers, so 10 beats 9 where text order would not.
        assertTrue(AppExitUtils.isNewerVersion("1.1.10", "1.1.9"));
        assertFalse(AppExitUtils.isNewerVersion("1.1.3.9", "1.1.3.9"));
        // A shorter version with no higher part is not newer.
        assertFalse(AppExitUtils.isNewerVersion("1.1", "1.1.0.0"));
        // The first differing part decides: 0 against 1 in the second part makes 1.0.20 older
        // despite its 20.
        assertFalse(AppExitUtils.isNewerVersion("1.0.20", "1.1"));
        // A null version is never newer.
        assertFalse(AppExitUtils.isNewerVersion(null, "1.1"));
    }
}
