/*
 * Attaches SwipeItemTouchHelper to a RecyclerView of five 100px rows and feeds it fake touch
 * events through touch(). The ItemActionListener and ClearListener record each call in calls and
 * change rows to match. The first test swipes a row away, then drags another. Because the swipe
 * has already removed a row, the drag acts on the changed list. The second test checks which swipe
 * and drag flags SwipeTouchCallback picks by default for each kind of layout manager.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

import static android.support.v7.widget.helper.ItemTouchHelper.Callback.makeMovementFlags;
import static android.support.v7.widget.helper.ItemTouchHelper.DOWN;
import static android.support.v7.widget.helper.ItemTouchHelper.LEFT;
import static android.support.v7.widget.helper.ItemTouchHelper.RIGHT;
import static android.support.v7.widget.helper.ItemTouchHelper.UP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The swipe helper on a vertical list: a finger's swipe and a drag reach the listeners by adapter position. */
@RunWith(RobolectricTestRunner.class)
public class SwipeHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();
    private final List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
    /**
     * Event clock. Each touch() adds 16 ms, so the helper sees events at a steady frame rate.
     */
    private long time = SystemClock.uptimeMillis();

    @Test
    public void swipeAndMoveReachListeners() {
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        activity.setContentView(list);
        // Idling lays out the rows at 100px each. Row 1 then spans y 100 to 200, so y=150 falls on
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        SwipeItemTouchHelper helper = new SwipeItemTouchHelper();
        helper.setSwipeEnabled(true);
        helper.setActionListener(new ItemActionListener() {
            @Override
            public void onSwiped(int position) {
                calls.add("swiped " + position);
                rows.remove(position);
                list.getAdapter().notifyItemRemoved(position);
            }

            @Override
            public boolean onMove(int from, int to) {
                calls.add("move " + from + ">" + to);
                rows.add(to, rows.remove(from));
                list.getAdapter().notifyItemMoved(from, to);
                return true;
            }
        });
        helper.setClearListener(new ClearListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                calls.add("state " + actionState);
            }
        });
        helper.attachToRecyclerView(list);

        // a finger swipes row 1 to the right
        touch(list, MotionEvent.ACTION_DOWN, 20, 150);
        for (int x = 60; x <= 420; x += 40) touch(list, MotionEvent.ACTION_MOVE, x, 150);
        touch(list, MotionEvent.ACTION_UP, 420, 150);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // These are ItemTouchHelper's action states: 1 is swipe and 0 is idle. After the swipe,
        // rows is [a, c, d, e].
        assertEquals("[state 1, state 0, swiped 1]", calls.toString());

        // row 0 is dragged (from its handle) below the next row
        calls.clear();
        // startDrag needs a pointer that is already down, so the ACTION_DOWN on row 0 (y=50) comes
        // first.
        touch(list, MotionEvent.ACTION_DOWN, 20, 50);
        helper.startDrag(list.findViewHolderForAdapterPosition(0));
        for (int y = 70; y <= 190; y += 20) touch(list, MotionEvent.ACTION_MOVE, 20, y);
        touch(list, MotionEvent.ACTION_UP, 20, 190);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // State 2 is drag. Moving row 0 (a) past row 1 (c) swaps them: [a, c, d, e] becomes [c, a,
        // d, e].
        assertEquals("[state 2, move 0>1, state 0]", calls.toString());
        assertEquals("[c, a, d, e]", rows.toString());
    }

    @Test
    public void defaultFlagsFollowLayoutManager() {
        RecyclerView list = new RecyclerView(activity);
        SwipeTouchCallback callback = new SwipeTouchCallback();
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        // A grid allows dragging in all four directions and no swipe.
        assertEquals(makeMovementFlags(UP | DOWN | LEFT | RIGHT, 0), callback.getMovementFlags(list, null));
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A horizontal list drags left and right and swipes up and down, across its scroll axis.
        assertEquals(makeMovementFlags(LEFT | RIGHT, UP | DOWN), callback.getMovementFlags(list, null));
    }

    private void touch(RecyclerView list, int action, float x, float y) {
        time += 16;
        // The down time equals the event time on every event. Each event is recycled after
        // dispatch, and the looper is idled so any work the helper posted runs before the next
        // event.
        MotionEvent ev = MotionEvent.obtain(time, time, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
