/*
 * setup stores both icon resources and sets the label and click listener. The overridden
 * setEnabled then swaps the icon and the label alpha to match the state. Call setup before
 * setEnabled, because until then both icon fields are 0.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;

/**
 * One action of the select-mode bar: icon over label. Disabled, it shows its disabled icon and a
 * dimmed label, and takes no taps.
 */
public class BottomZoneItemView extends LinearLayout {
    private ImageView iconView;
    private TextView labelView;
    private int iconRes;
    private int disabledIconRes;

    public BottomZoneItemView(Context context) {
        this(context, null);
    }

    public BottomZoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        inflate(context, R.layout.view_bottom_zone_item, this);
        iconView = (ImageView) findViewById(R.id.BottomZoneIcon);
        labelView = (TextView) findViewById(R.id.BottomZoneText);
    }

    /**
     * setup always shows the enabled icon, even on a view already disabled, so setEnabled(false)
     * must be called again afterwards to restore the disabled look. The listener covers the whole
     * item, icon and label alike.
     */
    public void setup(int iconRes, int disabledIconRes, int labelRes, OnClickListener listener) {
        this.iconRes = iconRes;
        this.disabledIconRes = disabledIconRes;
        iconView.setImageResource(iconRes);
        labelView.setText(labelRes);
        setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs first, which sets the flag that stops clicks. When disabled, the
        // label fades to 40% opacity.
        super.setEnabled(enabled);
        iconView.setImageResource(enabled ? iconRes : disabledIconRes);
        labelView.setAlpha(enabled ? 1f : 0.4f);
    }
}
