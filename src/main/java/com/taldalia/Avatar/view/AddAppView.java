package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.lib.utils.PluginUtils;

/**
 * Row of the add-app list, like gm AddAppLine, but the add button makes the copy itself
 * (PluginUtils.createPlugin, as AddAppFragment does).
 */
public class AddAppView extends BaseListItemView implements View.OnClickListener {

    private Context context;
    private ImageView icon;
    private TextView label;
    private TextView addButton;
    private AddAppData data;

    public AddAppView(Context context) {
        this(context, null);
    }

    public AddAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        inflate(context, R.layout.view_add_app, this);
        icon = (ImageView) findViewById(R.id.AddAppIcon);
        label = (TextView) findViewById(R.id.AddAppLabel);
        addButton = (TextView) findViewById(R.id.AddAppBtn);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(addButton) && data != null) {
            final AddAppData addAppData = data;
            post(new Runnable() {
                @Override
                public void run() {
                    PluginUtils.createPlugin(context, addAppData.mAppLabel, addAppData.mPackageName, addAppData.mApkFile, addAppData.mVersion, true, true, false, false, -1);
                }
            });
        }
    }

    @Override
    public void setData(ListItemData itemData) {
        data = (AddAppData) itemData;
        label.setText(data.mAppLabel);
        addButton.setText(context.getResources().getText(R.string.add));
        icon.setImageDrawable(data.getIconDrawable(context));
    }
}
