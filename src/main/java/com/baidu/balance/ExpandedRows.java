/*
 * Finds the list's own adapter and tells it its data changed, so rows redraw in their new expanded
 * or collapsed state.
 */
package com.baidu.balance;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

/**
 * Redraws a balance list after a row was expanded or collapsed.
 */
final class ExpandedRows {
    private ExpandedRows() {
    }

    static void refresh(AdapterView<?> parent) {
        Adapter adapter = parent.getAdapter();
        // A ListView with header or footer views hands back a HeaderViewListAdapter wrapper, which
        // has no notifyDataSetChanged, so the inner adapter is used.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
