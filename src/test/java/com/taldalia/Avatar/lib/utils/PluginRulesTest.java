/*
 * Checks the copy rules with a phone whose com.tencent.mm host app already has a LibCore copy for
 * user 0. It tests when createPlugin opens the pay screen and when it makes the copy, and which
 * user a paid copy goes to. It also tests what LoadingUtils.needRecreate answers as the host app
 * changes, and how TaskDescriptionHook labels tasks. reload rebuilds AppConfig's app list from
 * LibCore. awaitAdded waits for the next add broadcast and uses seen to skip those already read.
 */
package com.taldalia.Avatar.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VirtualUserManager;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.activity.RealPayActivity;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.hook.TaskDescriptionHook;
import com.taldalia.Avatar.untils.VersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the copy jobs rest on: which copy is free, which user id a copy gets, when a copy is rebuilt. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {
    private static final String MM = "com.tencent.mm", QQ = "com.tencent.mobileqq", APK = "/data/app/com.tencent.mm/base.apk";
    private final Context app = Host.app();
    /**
     * Number of add broadcasts that awaitAdded has already consumed in this test.
     */
    private int seen;

    @Before
    public void phoneWithWeChatCopy() {
        Host.installApps(Host.PHONE_APPS);
        // A copy for user 0, with the host version recorded as 1.0, so needRecreate starts at 0.
        LibCore.get().installPackage(APK, 40);
        VersionUtils.recordVersion(MM, "1.0");
        reload();
    }

    @Test
    public void onlyTheFirstCopyOfASocialAppIsFree() throws Exception {
        // com.tencent.mm already has a copy, so this call starts RealPayActivity with mGmId 0
        // instead of copying.
        PluginUtils.createPlugin(app, "微信", MM, APK, "1.0", true, true, false, false, 0);
        Intent pay = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(MM, pay.getStringExtra("packageName"));
        assertEquals(0, pay.getIntExtra("mGmId", -1));

        PluginUtils.createPlugin(app, "QQ", QQ, "/data/app/" + QQ + "/base.apk", "1.0", true, true, false, false, 0);
        // com.tencent.mobileqq has no copy yet, so its first one is made at once as QQ1, and no
        // pay screen is started.
        assertEquals("QQ1", awaitAdded());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void aPaidCopyGoesToTheUserAfterTheHighestOne() throws Exception {
        // User 0 is taken, so the paid copy lands on user 1 and is labelled 微信2, the user number
        // plus 1.
        PluginUtils.createPlugin(app, "微信", MM, APK, "1.0", true, false, false, true, -1);
        assertEquals("微信2", awaitAdded());
        // With user 2 added, the highest user is 2, so the next paid copy goes to user 3 and is
        // labelled 微信4.
        LibCore.get().installPackageAsUser(2, MM);
        LibCore.get().setPackageState(MM, 1);
        PluginUtils.createPlugin(app, "微信", MM, APK, "1.0", true, false, false, true, -1);
        assertEquals("微信4", awaitAdded());
        assertArrayEquals(new int[]{0, 2, 3}, LibCore.get().getInstalledAppInfo(MM, 0).getInstalledUsers());
    }

    @Test
    public void needRecreateFollowsTheHostApp() throws Exception {
        ApkItem copy = AppConfig.getApkList().get(0);
        // Answers 0 while the host app's version matches the recorded one.
        assertEquals(0, LoadingUtils.needRecreate(app, copy));

        Host.installApp(MM, "微信", "2.0");
        // Installing version 2.0 makes it answer 1; once the rebuild records 2.0, it answers 0
        // again.
        assertEquals(1, LoadingUtils.needRecreate(app, copy));
        Host.await("rebuilt", () -> "2.0".equals(VersionUtils.getPluginVersionName(MM)));
        assertEquals(0, LoadingUtils.needRecreate(app, copy));

        shadowOf(app.getPackageManager()).deletePackage(MM);
        // With the host app deleted, it answers -1.
        assertEquals(-1, LoadingUtils.needRecreate(app, copy));
    }

    @Test
    public void aCopysTaskLabelGetsItsUserPrefixOnceAndALabelFreeOneIsLeftAlone() {
        TaskDescriptionHook hook = new TaskDescriptionHook();
        String prefixed = "[" + VirtualUserManager.get().getUserName() + "] 微信";
        // The user name in brackets is added once; an already prefixed label comes back unchanged,
        // and a description without a label comes back equal to the input.
        assertEquals(prefixed, hook.prefixTaskLabel(new ActivityManager.TaskDescription("微信")).getLabel());
        assertEquals(prefixed, hook.prefixTaskLabel(new ActivityManager.TaskDescription(prefixed)).getLabel());
        ActivityManager.TaskDescription colourOnly = new ActivityManager.TaskDescription(null, null, Color.RED);
        assertEquals(colourOnly, hook.prefixTaskLabel(colourOnly));
    }

    private void reload() {
        AppConfig.getApkList().clear();
        PluginUtils.loadPluginApps(app, AppConfig.getApkList());
    }

    /** The label of the next copy-made broadcast. */
    private String awaitAdded() throws Exception {
        Host.await("lib.add broadcast", () -> adds().size() > seen);
        // Reloads before reading, so AppConfig's list already holds the new copy for the next step
        // of the test.
        reload();
        Intent added = adds().get(seen++);
        // The broadcast must report success in EXTRA_RESULT before its label is returned.
        assertEquals(true, added.getBooleanExtra(PluginBroadcast.EXTRA_RESULT, false));
        return added.getStringExtra(PluginBroadcast.EXTRA_LABEL);
    }

    private List<Intent> adds() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (PluginBroadcast.ACTION_ADD.equals(i.getAction())) out.add(i);
        }
        return out;
    }
}
