package com.taldalia.Avatar;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.taldalia.Avatar.standin.AboutStandIn;
import com.taldalia.Avatar.standin.AppStoreStandIn;
import com.taldalia.Avatar.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as README's start command runs it: the phone's apps, the permissions granted, the launcher
 * activity (-Dlauncher=..., SplashActivity by default) and each screen it starts; prints the last screen's texts
 * and writes its screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        AppStoreStandIn.register();
        // The served version equals the app's own, so the update check finds nothing newer.
        AboutStandIn.register("1.1.3.9");
        // The launcher system property can pick any launcher class; the splash screen is the
        // default.
        String launcher = System.getProperty("launcher", "com.taldalia.Avatar.activity.SplashActivity");
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(Host.app(), launcher));
        Activity shown = Host.start(intent);
        // Null means the launcher intent did not name a class in the app's own package.
        assertNotNull(shown);
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Host.texts(shown)) System.out.println("  " + text);
        File png = new File("target", shown.getClass().getSimpleName() + ".png");
        Host.screenshot(shown, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
