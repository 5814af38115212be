/*
 * Checks how the rename panel pages its icon grid. open() builds a ChangeAppInfoView with icons
 * p0, p1 and so on, then binds an ApkItem. page() reads the adapter's views from position 1,
 * skipping the camera slot, and next() clicks "换一批". open() can run twice in one test because it
 * replaces both the panel and the grid.
 */
package com.taldalia.Avatar.view.changeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.GridView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The icon grid of the rename panel: the camera slot, then 11 icons a page; "换一批" turns the page. */
@RunWith(RobolectricTestRunner.class)
public class IconPagingTest {
    private ChangeAppInfoView panel;
    private GridView grid;
    /**
     * One ApkItem is kept so a test can see what OK wrote to it and can bind it again.
     */
    private final ApkItem copy = new ApkItem();

    private void open(int icons) {
        panel = new ChangeAppInfoView(Robolectric.buildActivity(Activity.class).setup().get());
        ArrayList<ChangeIconData> list = new ArrayList<>();
        for (int i = 0; i < icons; i++) {
            ChangeIconData d = new ChangeIconData();
            d.packageName = "p" + i;
            list.add(d);
        }
        panel.setIconData(list);
        copy.mLabel = "微信1";
        panel.setData(copy);
        grid = (GridView) panel.findViewById(R.id.ChangeAppIconList);
    }

    /** The icons shown after the camera slot, by number. */
    private String page() {
        StringBuilder shown = new StringBuilder();
        // Position 0 is the camera slot. The packageName "p7" is read as "7".
        for (int pos = 1; pos < grid.getAdapter().getCount(); pos++) {
            shown.append(((ChangeIconView) grid.getAdapter().getView(pos, null, grid)).getData().packageName.substring(1)).append(' ');
        }
        return shown.toString().trim();
    }

    private String next() {
        panel.findViewById(R.id.ChangeAppChangIcon).performClick();
        return page();
    }

    @Test
    public void oneOrLessThanOnePageShowsEachIconOnceAndStays() {
        open(3);
        assertEquals("0 1 2", page());
        assertEquals("0 1 2", next());
        open(11);
        assertEquals("0 1 2 3 4 5 6 7 8 9 10", page());
        assertEquals("0 1 2 3 4 5 6 7 8 9 10", next());
    }

    @Test
    public void lastPageFillsFromTheStartThenPagingWraps() {
        open(20);
        assertEquals("0 1 2 3 4 5 6 7 8 9 10", page());
        // With 20 icons, the second page holds icons 11 to 19, then fills from the start with 0
        // and 1 to reach 11 slots. The next turn wraps back to the first page.
        assertEquals("11 12 13 14 15 16 17 18 19 0 1", next());
        assertEquals("0 1 2 3 4 5 6 7 8 9 10", next());
    }

    @Test
    public void pagingDropsTheSelectionSoOkSavesNoHiddenIcon() {
        open(20);
        // Position 1 selects icon 0. After the page turns, OK must leave mIconPath null.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        next();
        panel.findViewById(R.id.ChangeAppOkBtn).performClick();
        assertNull(copy.mIconPath);
    }

    @Test
    public void reopeningAfterTheLastPageStartsPagingAfresh() {
        open(20);
        next();
        // Binding the item again resets paging to the first page, so the next turn gives the
        // second page again.
        panel.setData(copy);
        assertEquals("0 1 2 3 4 5 6 7 8 9 10", page());
        assertEquals("11 12 13 14 15 16 17 18 19 0 1", next());
    }
}
