/*
 * List row for the driver list. Each constructor inflates a fixed layout into the view, and
 * setData accepts any ListItemData without changing what the row shows, so every row looks the
 * same.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ListItemData;

public class DriverListItemView extends BaseListItemView {

    public DriverListItemView(Context context) {
        super(context);

        initViews(context);
    }

    public DriverListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public DriverListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_list_driver, this);
    }

    @Override
    public void setData(ListItemData itemData) {
    }

}
