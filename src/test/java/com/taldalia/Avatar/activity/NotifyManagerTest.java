/*
 * Runs the notification manager screen end to end under Robolectric. Two host apps are installed
 * and copied into LibCore, and the screen is opened so one row's switch can be tapped. The screen
 * is then opened again, which shows that the switch states come from the stored setting and not
 * from the first activity's views. The helpers open, row and switchOf read everything through
 * views, so each check sees what the list worker finally shows.
 */
package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lh.magic.client.core.LibCore;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.lib.utils.PluginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification manager: lists the copies; a tap on a copy's switch flips its "notifysetting" entry, kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {

    @Test
    public void tapTogglesCopySwitchKeptAcrossStarts() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // Only the first two entries of Host.PHONE_APPS are copied, so the list must end with
        // exactly two rows.
        for (String[] app : new String[][]{Host.PHONE_APPS[0], Host.PHONE_APPS[1]}) {
            PluginUtils.createPlugin(Host.app(), app[1], app[0], "/data/app/" + app[0] + "/base.apk", "1.0",
                    true, false, false, false, 0);
            // The wait makes sure each copy exists in LibCore before the screen is opened; without
            // it the list could hold fewer rows.
            Host.await(app[0] + " copied", () -> LibCore.get().isAppInstalled(app[0]));
        }

        ListView list = open();
        assertEquals(2, list.getChildCount());
        View wechat = row(list, "微信1");
        wechat.findViewById(R.id.AppCheck).performClick();
        // The preference is read with a default of true, so this only passes if the tap wrote
        // false under the package name; a missing key would fail it.
        assertFalse(Host.app().getSharedPreferences("notifysetting", Context.MODE_MULTI_PROCESS).getBoolean("com.tencent.mm", true));

        // A second open builds a new activity, so the drawables below must come from the stored
        // setting; QQ1 was never tapped and stays on.
        list = open();
        assertEquals(R.drawable.btn_switch_off, switchOf(row(list, "微信1")));
        assertEquals(R.drawable.btn_switch_on, switchOf(row(list, "QQ1")));
    }

    /** Starts the screen (it is exported and started from outside) and waits for its worker to fill the list. */
    private static ListView open() throws Exception {
        NotifyManagerActivity a = (NotifyManagerActivity) Host.start(NotifyManagerActivity.class);
        assertTrue(Host.texts(a).contains(a.getString(R.string.notify_manager)));
        ListView list = (ListView) a.findViewById(R.id.ApkItemList);
        Host.await("list filled", () -> list.getChildCount() > 0);
        return list;
    }

    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the whole AppLabel text exactly, and the first matching row is returned.
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.AppLabel)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails with the label instead of returning null, so a missing row is reported by name.
        throw new AssertionError("no row " + label);
    }

    private static int switchOf(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // the check compares ids rather than Drawable objects.
        return shadowOf(((ImageView) row.findViewById(R.id.AppCheck)).getDrawable()).getCreatedFromResId();
    }
}
