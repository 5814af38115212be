/*
 * Lays the item list out as rows of COLUMNS tiles inside a ListView and routes tile taps and
 * long-presses to one ItemListener. setData keeps the caller's list, and later changes to it
 * appear only after refresh tells the adapter to redraw.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldalia.Avatar.data.ApkItem;

import java.util.ArrayList;

/**
 * The main page's grid: a ListView (so it takes footers) whose rows hold COLUMNS AppBigView tiles.
 * Taps and long-presses on a tile go to the ItemListener with the tile as the view. A long-press
 * on a selectable item marks it (mSelect 1) before the listener hears of it.
 */
public class AppGridView extends ListView {
    /**
     * getCount and getView both derive from this value, so changing it reflows the whole grid.
     */
    private static final int COLUMNS = 3;

    public interface ItemListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    private ArrayList<ApkItem> items = new ArrayList<ApkItem>();
    private ItemListener listener;
    private final GridAdapter adapter = new GridAdapter();

    /**
     * Shared by every tile; the listener is read at tap time, so setting it after rows exist still
     * takes effect.
     */
    private final OnClickListener tileClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    };

    /**
     * Marks the item before calling the listener, so the listener already sees mSelect 1. The
     * tile's mark is not redrawn here, so a refresh is needed to show it. Returning true consumes
     * the long-press, so no tap follows it.
     */
    private final OnLongClickListener tileLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ApkItem item = ((AppBigView) v).getData();
            if (item != null && item.mCanSelect) {
                item.mSelect = 1;
            }
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            return true;
        }
    };

    public AppGridView(Context context) {
        this(context, null);
    }

    public AppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No divider and a transparent selector, so the rows read as one grid.
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setAdapter(adapter);
    }

    public void setItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list; refresh() shows its current contents.
     */
    public void setData(ArrayList<ApkItem> items) {
        this.items = items;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rounded-up row count: 7 items give (7 + 2) / 3 = 3 rows, with one tile in the last
            // row, and 0 items give 0 rows.
            return (items.size() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int position) {
            // A row has no single backing item; the tiles carry their data instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            // A recycled row already holds COLUMNS tiles with their listeners, so tiles are built
            // only for a new row.
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < COLUMNS; i++) {
                    AppBigView tile = new AppBigView(getContext());
                    tile.setOnClickListener(tileClick);
                    tile.setOnLongClickListener(tileLongClick);
                    // Zero width with weight 1 splits the row width evenly across the tiles.
                    row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int i = 0; i < COLUMNS; i++) {
                AppBigView tile = (AppBigView) row.getChildAt(i);
                // Row 2, column 1 maps to item 2 * 3 + 1 = 7.
                int index = position * COLUMNS + i;
                if (index < items.size()) {
                    tile.setData(items.get(index));
                    tile.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's width, so the last row's
                    // tiles stay aligned with the rows above.
                    tile.setVisibility(View.INVISIBLE);
                }
            }
            return row;
        }
    }
}
