/*
 * Drives the cloud app demo screen under Robolectric and checks its tile, the tap that downloads,
 * installs and launches the app, and the CloudAppUtils helpers behind it. freshProcess empties the
 * static lists in CloudAppUtils and AppConfig before every test, so apps or downloads from an
 * earlier test cannot carry over. A test taps through tap(), which clicks the tile and builds a
 * CloudAppLoadingActivity from the intent the tap started. runServices then plays the queued
 * DownloadService commands, and launched() takes the next started activity. Both helpers consume
 * Robolectric's queues of started intents in order, so a stray start left unread would be taken by
 * the next call.
 */
package com.taldalia.Avatar.view.CloudApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.common.download.services.DownloadService;
import com.lh.magic.client.core.LibCore;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.standin.AppStoreStandIn;
import com.taldalia.Avatar.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** The cloud app demo from its own launcher entry (issue 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAppTest {
    /**
     * The package the tile opens; every launch and every pkgName extra is checked against it.
     */
    private static final String READER = "com.qq.reader";
    /**
     * A single DownloadService shared by all runServices calls in one test. It is null until the
     * first command, and JUnit makes a new test instance per test, so each test starts without
     * one.
     */
    private ServiceController<DownloadService> service;

    /**
     * field() puts a new list in place when the static is still null, so clear() never meets null
     * here.
     */
    @Before
    public void freshProcess() throws Exception {
        // a new process: no cloud apps or downloads known yet
        ((List<?>) field(CloudAppUtils.class, "cloudApps")).clear();
        ((List<?>) field(AppConfig.class, "downLoadList")).clear();
        StandInServer.start();
        AppStoreStandIn.register();
        Host.grantAll();
    }

    @Test
    public void tileShowsTheIconFromTheAppStore() throws Exception {
        Activity demo = start();
        assertTrue(Host.texts(demo).contains("QQ阅读"));
        NetworkImageView icon = demo.findViewById(R.id.CloudAppIcon);
        // Polls until the icon's bitmap has arrived. Each pass lays the demo out again so the
        // NetworkImageView has a size and can ask for its image. pixel() gives 0 until the
        // drawable is a BitmapDrawable, so the condition stays false instead of throwing.
        Host.await("icon", () -> {
            Host.laidOut(demo);
            return pixel(icon, 0.5f, 0.5f) == 0xFFFFFFFF;
        });
        assertEquals(0xFF1E88E5, pixel(icon, 0.1f, 0.5f));
    }

    @Test
    public void tapDownloadsInstallsAndLaunchesAndASecondTapOnlyLaunches() throws Exception {
        Activity demo = start();
        // At first nothing is installed, so the loading screen stays open. It finishes only after
        // runServices has fed it the download service's commands.
        Activity loading = tap(demo).get();
        runServices();
        Host.await("launch", loading::isFinishing);
        assertEquals(READER, launched().getPackage());
        assertTrue(LibCore.get().getLaunchIntent(READER, 0) != null);

        // Once installed, a second tap launches during the loading screen's setup and starts no
        // download service.
        loading = tap(demo).get();
        assertTrue(loading.isFinishing());
        assertEquals(READER, launched().getPackage());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // opened without a pkgName extra, the loading screen just closes
        assertTrue(Robolectric.buildActivity(CloudAppLoadingActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void demoKnowsTheEngineAppsWithALaunchIntent() throws Exception {
        // Installs the app into LibCore before the demo starts, so the demo lists it as installed
        // and a tap launches it without a download.
        LibCore.get().installPackage(AppStoreStandIn.apk().getPath(), 40);
        Activity demo = start();
        assertTrue(tap(demo).get().isFinishing());
        assertEquals(READER, launched().getPackage());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        CloudAppUtils.getPlugins();
        List<CloudAppData> plugins = CloudAppUtils.getPlugins(); // asked again: still one entry
        // A single entry, marked installed, means getPlugins merges what the engine reports into
        // the same CloudAppData instead of adding a second one.
        assertEquals(1, plugins.size());
        assertEquals(READER, plugins.get(0).pkgName);
        assertTrue(plugins.get(0).installed);
    }

    @Test
    public void aDownloadThatEndsWhileTheUserIsAwayLaunchesTheApp() throws Exception {
        ActivityController<CloudAppLoadingActivity> loading = tap(start()).pause().stop(); // home: the screen is only stopped
        runServices();
        // The stopped loading screen still receives the end of the download, then launches the app
        // and finishes.
        Host.await("launch", loading.get()::isFinishing);
        assertEquals(READER, launched().getPackage());
    }

    @Test
    public void aDownloadThatEndsAfterTheUserLeftIsInstalledFromTheKeptApk() throws Exception {
        Activity demo = start();
        tap(demo).pause().stop().destroy();
        runServices();
        // The loading screen is destroyed, but the download still finishes and stores apkPath on
        // the shared CloudAppData. A new tap then installs from that file and starts no service.
        CloudAppData app = CloudAppUtils.getCloudAppData(READER);
        Host.await("download", () -> app.apkPath != null);
        Activity loading = tap(demo).get();
        Host.await("launch", loading::isFinishing);
        assertEquals(READER, launched().getPackage());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void onlyAnApkThatParsesIsValid() throws Exception {
        CloudAppData app = new CloudAppData(READER);
        app.apkPath = AppStoreStandIn.apk().getPath();
        // A valid apk also fills in versionName from the parsed package as a side effect.
        assertTrue(CloudAppUtils.isApkValid(Host.app(), app));
        assertEquals("1.0", app.versionName);

        File broken = new File(Host.app().getCacheDir(), "broken.apk");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A file that starts like a zip but is no apk fails, and so does a path with no file
            // behind it.
            out.write("PK not an apk".getBytes("UTF-8"));
        }
        app.apkPath = broken.getPath();
        assertFalse(CloudAppUtils.isApkValid(Host.app(), app));
        app.apkPath = new File(Host.app().getCacheDir(), "missing.apk").getPath();
        assertFalse(CloudAppUtils.isApkValid(Host.app(), app));
    }

    @Test
    public void launchSaysStartedAlreadyRunningOrNotInstalled() throws Exception {
        CloudAppData app = CloudAppUtils.createOrGetCloudAppData(READER);
        // As the test name says, 2 means not installed (apkPath is still null), 0 means started
        // and 1 means already running.
        assertEquals(2, CloudAppUtils.launchCloudApp(Host.app(), app, false));
        app.apkPath = AppStoreStandIn.apk().getPath();
        assertEquals(0, CloudAppUtils.launchCloudApp(Host.app(), app, true));
        assertEquals(READER, launched().getPackage());
        assertEquals(1, CloudAppUtils.launchCloudApp(Host.app(), app, false));
        // installing again makes a copy for a new user, and that user's copy is the one launched
        CloudAppUtils.installCloudApp(Host.app(), READER, app.apkPath, "1.0", true, false);
        // The second install gives the app a new user, id 1. Launching that user's copy returns 0
        // again even though user 0's copy is running.
        assertEquals(1, app.userId);
        assertEquals(0, CloudAppUtils.launchCloudApp(Host.app(), app, false));
    }

    private static Activity start() {
        // Starts DemoActivity with the MAIN/LAUNCHER intent its launcher entry would send.
        return Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(Host.app(), DemoActivity.class)));
    }

    /** Taps the tile; returns the loading screen it opens. */
    private static ActivityController<CloudAppLoadingActivity> tap(Activity demo) {
        // The tile is laid out first so the click lands. The clickable tile is the grandparent of
        // the name text.
        Host.laidOut(demo);
        ((View) demo.findViewById(R.id.CloudAppName).getParent().getParent()).performClick();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(READER, open.getStringExtra("pkgName"));
        // setup() runs create, start and resume, so any launch the screen does on open has already
        // happened when this returns.
        return Robolectric.buildActivity(CloudAppLoadingActivity.class, open).setup();
    }

    /** The system's part: runs the start commands of the app's service, one instance as a phone keeps it. */
    private void runServices() {
        // Drains every service start queued so far. The service is created from the first intent,
        // as the system keeps one instance, and then each intent is passed to startCommand with
        // flags 0 and startId 1.
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private static Intent launched() {
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        // Any launch must carry the launcher category, as a launch intent for the package would.
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
        return i;
    }

    /**
     * x and y are fractions of the bitmap's size. For example 0.5 on a 96-pixel-wide bitmap reads
     * column 48.
     */
    private static int pixel(NetworkImageView icon, float x, float y) {
        if (!(icon.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    /**
     * Reads a static field by reflection, first putting a new ArrayList in place when it is null,
     * so callers always get a list they can clear.
     */
    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (f.get(null) == null) f.set(null, new java.util.ArrayList<>());
        return f.get(null);
    }
}
