/*
 * Inflates an icon view and a name view and binds one share entry to them. The entry is kept so a
 * click handler can read it back through getData.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.PayResult;

/**
 * One slot of the share panel: the entry's icon over its name.
 */
public class AppShareView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private PayResult.ShareData data;

    public AppShareView(Context context) {
        this(context, null);
    }

    public AppShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 10dp of vertical padding in pixels, truncated by the int cast; at density 1.5 this is
        // 15.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        inflate(context, R.layout.view_app_share, this);
        iconView = (ImageView) findViewById(R.id.AppShareIcon);
        nameView = (TextView) findViewById(R.id.AppShareName);
    }

    public void setData(PayResult.ShareData data) {
        this.data = data;
        // mIconID is used as a drawable resource id, so it must name a drawable in this app's
        // resources.
        iconView.setImageResource(data.mIconID);
        nameView.setText(data.mName);
    }

    public PayResult.ShareData getData() {
        return data;
    }
}
