/*
 * Toggles a history row's full goods name by storing its position in the activity's expandedItems,
 * then redraws through ExpandedRows.
 */
package com.baidu.balance;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a balance history row shows its goods name in full, a second tap back on one line.
 */
class TransItemClickListener implements AdapterView.OnItemClickListener {
    private final BalanceTransActivity activity;

    TransItemClickListener(BalanceTransActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove returns false only when the position was not stored, which means a first tap, and
        // the position is then added.
        if (!activity.expandedItems.remove(position)) {
            activity.expandedItems.add(position);
        }
        ExpandedRows.refresh(parent);
    }
}
