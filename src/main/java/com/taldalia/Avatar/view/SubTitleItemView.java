/*
 * Section header row for a list. setData casts the generic item to SubTitleData and shows its
 * title followed by its count in parentheses.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.data.SubTitleData;

public class SubTitleItemView extends BaseListItemView {

    private TextView titleText;

    public SubTitleItemView(Context context) {
        super(context);

        initViews(context);
    }

    public SubTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public SubTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_list_sub_tiltle, this);

        titleText = (TextView) findViewById(R.id.SubTitleText);
    }

    @Override
    public void setData(ListItemData itemData) {
        SubTitleData subTitleData = (SubTitleData) itemData;
        // A title of Apps with a count of 5 gives "Apps(5)". A null title becomes the text null
        // through string concatenation.
        String titleStr = subTitleData.mTitle + "(" + subTitleData.mCount + ")";
        titleText.setText(titleStr);
    }

}
