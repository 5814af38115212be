/*
 * Test-side helpers that play the phone around the app under Robolectric. They install fake
 * packages, grant permissions, and follow screen starts by building each started activity in turn.
 * Others read a screen's visible texts, lay it out at 720x1280, draw it to a PNG, open main-menu
 * entries, and poll a condition while pumping the main looper.
 */
package com.taldalia.Avatar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The host's part, as a phone does it: installed apps, granted permissions, and the screens the app starts. */
public final class Host {
    /**
     * Each row is a package name followed by its label, which is how installApps reads them; every
     * app is installed as version 1.0.
     */
    public static final String[][] PHONE_APPS = {{"com.tencent.mm", "微信"}, {"com.tencent.mobileqq", "QQ"}, {"com.example.notes", "便签"}};

    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the apps into the host's package manager, each with a launcher activity. */
    public static void installApps(String[]... apps) {
        for (String[] a : apps) installApp(a[0], a[1], "1.0");
    }

    public static void installApp(String pkg, String label, String version) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // Both source paths point at a base.apk under the package's own data directory.
        ai.sourceDir = ai.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        ai.enabled = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
        // A Main activity with a MAIN/LAUNCHER filter makes the package appear in launcher
        // queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The user taps "allow" on every permission the app asks for. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    /** Starts the activity, then each app screen it starts in turn; returns the last one. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        Activity current = null;
        // Only explicit intents into the app's own package are followed; a null, implicit or
        // foreign intent ends the chain.
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(app().getPackageName())) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup runs the activity through to visible, and earlier screens in the chain are
                // left running.
                current = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (ClassNotFoundException e) {
                // A class that the intent names but that cannot be loaded fails the test.
                throw new AssertionError(e);
            }
            // Idling runs what the new screen posted, so any activity it starts is queued before
            // the next one is read.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app()).getNextStartedActivity();
        }
        // Null when the first intent was not followed at all.
        return current;
    }

    public static Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app(), cls));
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden or gone
        // views add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their texts count too; empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first visible TextView showing this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly and searches depth first, so the first match in tree
        // order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Measures and lays out the screen at 720x1280, as a phone's window would; returns its root. */
    public static ViewGroup laidOut(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Layout uses the measured sizes, so measure must run first.
        root.layout(0, 0, 720, 1280);
        return (ViewGroup) root;
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = laidOut(a);
        // The bitmap matches the layout size, so the whole screen fits on it.
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** On the main page: the title bar's more icon, then the menu entry at pos (0 常见问题, 1 关于); returns the screen it opens. */
    public static Activity fromMenu(Activity main, int pos) {
        // pos is a child index of MenuView, so it depends on the order of the menu's rows.
        main.findViewById(R.id.TitleMoreIcon).performClick();
        ((ViewGroup) main.findViewById(R.id.MenuView)).getChildAt(pos).performClick();
        // The screen the menu opens is then followed like any other start chain.
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds while background threads work; fails after 10 s. */
    public static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check delivers the results that background threads posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Each round checks the condition before testing the deadline, so a condition met on
            // the last round still passes; an exception from the condition ends the wait.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
