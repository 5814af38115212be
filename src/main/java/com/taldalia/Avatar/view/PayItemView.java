/*
 * Payment option row showing an icon and a name. initViews inflates the layout and caches both
 * views, and setData copies the drawable and name from a PayItemData into them.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.PayItemData;

public class PayItemView extends RelativeLayout {

    private ImageView icon;
    private TextView nameText;

    public PayItemView(Context context) {
        super(context);

        initViews(context);
    }

    public PayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_pay_item, this);

        icon = (ImageView) findViewById(R.id.PayIcon);
        nameText = (TextView) findViewById(R.id.PayName);
    }

    /**
     * Copies the fields into the views without keeping data, so the row holds no reference to it
     * afterwards. A null data throws NullPointerException.
     */
    public void setData(PayItemData data) {
        icon.setImageDrawable(data.icon);
        nameText.setText(data.name);
    }
}
