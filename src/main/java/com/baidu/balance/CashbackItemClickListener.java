/*
 * Toggles a cashback row's full text by storing its position in the activity's expandedItems, then
 * redraws the list.
 */
package com.baidu.balance;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a cashback row shows its description in full, a second tap back on one line.
 */
class CashbackItemClickListener implements AdapterView.OnItemClickListener {
    private final CashbackBalanceActivity activity;

    CashbackItemClickListener(CashbackBalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove is false only when the position was not stored, so a first tap on row 4 adds it
        // and a second tap removes it.
        if (!activity.expandedItems.remove(position)) {
            activity.expandedItems.add(position);
        }
        ExpandedRows.refresh(parent);
    }
}
