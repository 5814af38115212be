/*
 * Builds views and adapters straight onto a plain Activity and checks what each one shows or
 * draws, with no screen involved. The list and share panel are set as content so they get laid
 * out. The two image views are drawn by draw() into a 100x100 bitmap, which is read pixel by
 * pixel. icon() supplies a red 100x100 source, with some of its top rows cleared where a test
 * needs that.
 */
package com.taldalia.Avatar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.PayExternalFragment;
import com.taldalia.Avatar.adapter.PayItemAdapter;
import com.taldalia.Avatar.data.PayItemData;
import com.taldalia.Avatar.data.PayResult;
import com.taldalia.Avatar.gm.view.GmRoundCornerImage;
import com.taldalia.Avatar.gm.view.RoundImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The views and adapters no screen uses yet, each showing its data as a screen would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnusedViewsTest {
    /**
     * A new Activity is built for each test, because JUnit creates a new instance of this class
     * for every test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void payItemListShowsEachOption() {
        ListView list = new ListView(activity);
        PayItemAdapter adapter = new PayItemAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ArrayList<PayItemData> items = new ArrayList<PayItemData>();
        for (String name : new String[]{"微信", "支付宝"}) {
            PayItemData item = new PayItemData();
            item.icon = new ColorDrawable(Color.GREEN);
            item.name = name;
            items.add(item);
        }
        // The adapter is attached before it has items, so setItems has to notify the list. Idling
        // the main looper lets the ListView lay out the two rows.
        adapter.setItems(items);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.PayName)).getText().toString());
        // assertSame shows the row gets the item's own drawable object.
        assertSame(items.get(1).icon, ((ImageView) row.findViewById(R.id.PayIcon)).getDrawable());
    }

    @Test
    public void sharePanelShowsEntriesAndTellsTheTap() {
        ShareView share = new ShareView(activity);
        activity.setContentView(share);
        // Reads the six slots top row first. Only visible slots count, so six names means every
        // slot is filled.
        assertEquals("[朋友圈, QQ好友, QQ空间, 微信好友, 微博, 更多]", shownNames(share).toString());
        final List<String> tapped = new ArrayList<String>();
        share.setShareListener(new ShareView.ShareClickListener() {
            @Override
            public void onShareClick(PayResult.ShareData data) {
                tapped.add(data.mName);
            }
        });
        // Tapping the second slot in the top row both shows a toast and passes that entry's data
        // to the listener.
        share.findViewById(R.id.ShareLayAboveB2).performClick();
        assertEquals("功能暂未实现", ShadowToast.getTextOfLatestToast());
        assertEquals("[QQ好友]", tapped.toString());
    }

    @Test
    public void payExternalFragmentShowsItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayExternalFragment fragment = new PayExternalFragment();
        // commitNow runs the transaction at once, so getView() is already set when the assertion
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void roundCornerImageCutsCornersAndPadsLightIcons() {
        GmRoundCornerImage image = new GmRoundCornerImage(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cornerRadius, "20px").build());
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), icon(0)));
        Bitmap shown = draw(image);
        // With a 20px corner radius, pixel (1,1) lies in the cut corner and stays fully
        // transparent. The centre and x=5 keep the red of a fully opaque icon.
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.RED, shown.getPixel(5, 50));

        image.setImageDrawable(new BitmapDrawable(activity.getResources(), icon(30)));
        // Once the top 30 rows are transparent, the icon is drawn with padding, so x=5 shows the
        // 0xFFF1F1F1 fill instead of red.
        assertEquals(0xFFF1F1F1, draw(image).getPixel(5, 50));
        image.setShadow(true);
        // With the shadow on, the centre is darkened: its red channel drops below 200.
        assertTrue(Color.red(draw(image).getPixel(50, 50)) < 200);
    }

    @Test
    public void roundImageDrawsCircleInsideItsRing() {
        RoundImageView image = new RoundImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.borderWidth, "10px").addAttribute(R.attr.firstColor, "#FF0000FF").build());
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), icon(0)));
        Bitmap shown = draw(image);
        // The 10px border uses firstColor, so (50,4) at the top of the ring is blue. The corner
        // (3,3) lies outside the circle and stays transparent.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.BLUE, shown.getPixel(50, 4));
        assertEquals(0, Color.alpha(shown.getPixel(3, 3)));
    }

    private static List<String> shownNames(ShareView share) {
        List<String> names = new ArrayList<String>();
        for (int id : new int[]{R.id.ShareLayAboveB1, R.id.ShareLayAboveB2, R.id.ShareLayAboveB3,
                R.id.ShareLayBelowB1, R.id.ShareLayBelowB2, R.id.ShareLayBelowB3}) {
            AppShareView slot = (AppShareView) share.findViewById(id);
            if (slot.isShown()) names.add(((TextView) slot.findViewById(R.id.AppShareName)).getText().toString());
        }
        return names;
    }

    /** A red 100x100 icon whose top rows are transparent. */
    private static Bitmap icon(int clearRows) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < clearRows; y++) {
            for (int x = 0; x < 100; x++) bitmap.setPixel(x, y, Color.TRANSPARENT);
        }
        return bitmap;
    }

    private static Bitmap draw(View view) {
        // A view with no size draws nothing, so it is laid out at 100x100 first. That matches the
        // bitmap, so view and bitmap coordinates are the same.
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }
}
