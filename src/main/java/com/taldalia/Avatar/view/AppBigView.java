/*
 * Inflates the icon, mark and name views once. setData binds an ApkItem, and toggleSelect flips
 * its selection and the mark together. The item reference is kept as given, so toggleSelect
 * changes the same ApkItem the caller holds, and AppGridView reads it back through getData.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;

/**
 * One tile of AppGridView: the item's icon (its lock icon for a placeholder) and label. The mark
 * shows while the item's mSelect is 1; -1 means the tile takes no part in select mode.
 */
public class AppBigView extends LinearLayout {
    private Context context;
    private ImageView iconView;
    private ImageView selView;
    private TextView nameView;
    private ApkItem data;

    public AppBigView(Context context) {
        this(context, null);
    }

    public AppBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 12dp of vertical padding converted to pixels and truncated by the cast; at density 2.0
        // this is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        inflate(context, R.layout.view_app_big, this);
        iconView = (ImageView) findViewById(R.id.AppBigIcon);
        selView = (ImageView) findViewById(R.id.AppBigSel);
        nameView = (TextView) findViewById(R.id.AppBigName);
    }

    public void setData(ApkItem item) {
        this.data = item;
        iconView.setImageDrawable(item.getIconDrawable(context));
        nameView.setText(item.mLabel);
        // The mark is updated only here and in toggleSelect, so a change to mSelect made elsewhere
        // shows only after the item is bound again.
        selView.setVisibility(item.mSelect == 1 ? View.VISIBLE : View.GONE);
    }

    public ApkItem getData() {
        return data;
    }

    public String getAppName() {
        // Returns the empty string until setData has been called.
        return data == null ? "" : data.mLabel;
    }

    /**
     * Must follow setData, because data is null until then. It turns 1 into 0 and any other value,
     * including -1, into 1, so callers decide whether the tile may be selected.
     */
    public void toggleSelect() {
        data.mSelect = data.mSelect == 1 ? 0 : 1;
        selView.setVisibility(data.mSelect == 1 ? View.VISIBLE : View.GONE);
    }
}
