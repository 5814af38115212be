/*
 * List row for an app offered from the network, with an icon, a label and an add button. initViews
 * inflates the layout, caches the three views and registers this view as the add button's click
 * listener. setData casts the generic item to NetAppData, keeps it in appData and shows its label
 * and icon.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.data.NetAppData;

public class NetAppListItemView extends BaseListItemView implements View.OnClickListener {

    private TextView label;
    private TextView addButton;
    private ImageView icon;

    public NetAppListItemView(Context context) {
        super(context);
        initViews(context);
    }

    public NetAppListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NetAppListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_list_net_app, this);

        label = (TextView) findViewById(R.id.AddAppLabel);
        addButton = (TextView) findViewById(R.id.AddAppBtn);
        icon = (ImageView) findViewById(R.id.AddAppIcon);

        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(addButton)) {

        }
    }

    private NetAppData appData;
    @Override
    public void setData(ListItemData itemData) {
        // The cast throws ClassCastException if this row is handed anything other than NetAppData,
        // so whatever fills the list must pair this view with that type.
        appData = (NetAppData) itemData;

        label.setText(appData.mAppLabel);
        icon.setImageDrawable(appData.mAppIcon);
    }
}
