/*
 * Calls DialogUtils directly on a bare activity, records every listener call as text in one list,
 * and compares that list with the exact expected sequence. Each dialog check idles the main looper
 * first, so the showing and dismissed states are settled. The StringUtils rules are checked with
 * worked values.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.Avatar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** DialogUtils' dialogs that no screen opens yet, and StringUtils' rules. */
@RunWith(RobolectricTestRunner.class)
public class DialogAndStringTest {
    /**
     * A new activity for each test instance, so no dialog carries over from one test to the next.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Records the name joined to the button code, so the positive button, whose code is -1,
     * records ok-1.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add(name + which);
            }
        };
    }

    private static AlertDialog latest() {
        // Idling runs posted work, so the latest dialog and its showing state are current.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageDialogsCallOkOnlyOnOk() {
        DialogUtils.showTitledMessageDialog(activity, "提示", "确定删除？", record("ok"));
        AlertDialog dialog = latest();
        assertEquals("确定删除？", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog without calling the ok listener, as the final
        // list shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(latest().isShowing());
        DialogUtils.showMessageDialog(activity, "继续？", record("ok"));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(latest().isShowing());
        assertEquals("[ok-1]", calls.toString());
    }

    @Test
    public void multiChoiceDialogReportsTicksAndButtons() {
        DialogUtils.showMultiChoiceDialog(activity, "选择", record("ok"), record("cancel"), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                calls.add("dismiss");
            }
        }, null, new String[]{"微信", "QQ"}, new boolean[]{true, false}, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                calls.add("tick" + which + isChecked);
            }
        });
        AlertDialog dialog = latest();
        ListView items = dialog.getListView();
        // Item 1 starts unchecked, so clicking it ticks it and reports tick1true.
        items.performItemClick(items.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling here lets the dismiss listener run after the positive button's call.
        latest();
        assertEquals("[tick1true, ok-1, dismiss]", calls.toString());
    }

    @Test
    public void updateInfoDialogShowsVersionAndReplacesTheLastOne() {
        DialogUtils.showUpdateInfoDialog(activity, "升级", "V1.1", "旧", record("go"), record("close"));
        AlertDialog first = latest();
        DialogUtils.showUpdateInfoDialog(activity, "升级", "V1.2", "修复问题", record("go"), record("close"));
        AlertDialog dialog = latest();
        // Showing a second update dialog closes the first one.
        assertFalse(first.isShowing());
        assertEquals("V1.2", ((TextView) dialog.findViewById(R.id.Version)).getText().toString());
        // The action button reports which 1 to the go listener and closes the dialog.
        dialog.findViewById(R.id.DoBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[go1]", calls.toString());
    }

    @Test
    public void stringRules() {
        // Sizes below 1 KB stay in bytes; 1536 shows 1KB with no fraction, while 1572864 shows
        // 1.5MB, and 2L << 30 is 2147483648, which shows 2GB.
        assertEquals("[512B, 1KB, 1.5MB, 2GB]", "[" + StringUtils.formatSize(512) + ", " + StringUtils.formatSize(1536) + ", "
                + StringUtils.formatSize(1572864) + ", " + StringUtils.formatSize(2L << 30) + "]");
        // The literal text null also counts as empty.
        assertTrue(StringUtils.isNullOrEmpty("null"));
        // Each of the two non-ASCII characters counts as two bytes: 2 + 2 × 2 = 6.
        assertEquals(6, StringUtils.getByteLength("ab微信"));
        // An unusable pattern yields null instead of an exception.
        assertNull(StringUtils.formatDate(0, "yyyy-qq"));
    }
}
