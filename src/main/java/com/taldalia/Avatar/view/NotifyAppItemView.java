/*
 * Row in a per-app notification settings list, showing an app's icon, its label and an on/off
 * switch image. The switch state is stored in the shared preferences file "notifysetting" under
 * the app's package name, defaulting to true when no entry exists. setData must be called before
 * any click, since onClick reads apkItem. setData loads the stored state into apkItem and picks
 * the switch image; onClick flips the stored value, redraws and writes it back.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;

public class NotifyAppItemView extends RelativeLayout implements View.OnClickListener {

    private TextView labelText;
    private ImageView checkIcon;
    private ImageView appIcon;

    private ApkItem apkItem;

    public NotifyAppItemView(Context context) {
        super(context);

        initViews(context);
        this.context = context;
    }

    public NotifyAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        this.context = context;
    }

    public NotifyAppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
        this.context = context;
    }

    Context context;

    private void initViews(Context context) {
        inflate(context, R.layout.view_notify_list_item, this);

        labelText = (TextView) findViewById(R.id.AppLabel);
        checkIcon = (ImageView) findViewById(R.id.AppCheck);
        checkIcon.setOnClickListener(this);
        appIcon = (ImageView) findViewById(R.id.AppIcon);
    }

    @Override
    public void onClick(View v) {
        if (!v.equals(checkIcon))
            return;

        // The new state is the negation of the stored value, not of the cached field, so a setting
        // changed elsewhere since setData is still flipped from its current value. For example, a
        // stored false gives true and the switch-on image.
        apkItem.mIsNotifyEnable = !context.getApplicationContext()
                .getSharedPreferences("notifysetting", Context.MODE_MULTI_PROCESS)
                .getBoolean(apkItem.mPackageName, true);
        int checkIconResID = apkItem.mIsNotifyEnable ? R.drawable.btn_switch_on : R.drawable.btn_switch_off;
        checkIcon.setImageResource(checkIconResID);
        this.invalidate();

        SharedPreferences notifySp = context.getApplicationContext().getSharedPreferences("notifysetting",
                Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the new value is saved before onClick returns.
        notifySp.edit().putBoolean(apkItem.mPackageName, apkItem.mIsNotifyEnable).commit();
    }

    public void setData(ApkItem apkItem) {
        this.apkItem = apkItem;
        labelText.setText(this.apkItem.mLabel);
        appIcon.setImageDrawable(this.apkItem.getIconDrawable(context));
        this.apkItem.mIsNotifyEnable = context.getApplicationContext()
                .getSharedPreferences("notifysetting", Context.MODE_MULTI_PROCESS).getBoolean(this.apkItem.mPackageName, true);
        int checkIconResID = this.apkItem.mIsNotifyEnable ? R.drawable.btn_switch_on : R.drawable.btn_switch_off;
        checkIcon.setImageResource(checkIconResID);
    }
}
