package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.model.AppGroup;

/**
 * Row for a group whose app is not installed. It shows the app name as the label, a tip built from
 * the app name, and an icon chosen by package name.
 */
public class NoAppLine extends AppLineBase {
    private ImageView iconView;
    private TextView labelView;
    private TextView tipView;
    private AppGroup appData;
    private Context context;

    /**
     * Two specific package ids have their own icons; every other id falls back to the launcher
     * icon. A null id throws.
     */
    private int getIconResId(String appId) {
        return appId.equals("com.tencent.mm") ? R.drawable.addwei : appId.equals("com.tencent.mobileqq") ? R.drawable.addqq : R.drawable.ic_launcher;
    }

    public NoAppLine(Context context) {
        super(context);
        init(context);
    }

    public NoAppLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoAppLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.gm_view_no_app_line, this);
        iconView = (ImageView) findViewById(R.id.GmAppIcon);
        labelView = (TextView) findViewById(R.id.GmAppLabel);
        tipView = (TextView) findViewById(R.id.GmAppTip);
    }

    public void setData(AppGroup appData) {
        this.appData = appData;
        labelView.setText(this.appData.appName);
        // The tip resource must take one argument, which receives the app name.
        String tipFormat = this.context.getString(R.string.gm_app_no_install_tip);
        String tip = String.format(tipFormat, this.appData.appName);
        tipView.setText(tip);
        // The icon is looked up by the group's package name.
        iconView.setImageResource(getIconResId(this.appData.packageName));
    }
}
