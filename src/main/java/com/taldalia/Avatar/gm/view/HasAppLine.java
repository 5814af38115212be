/*
 * Shows up to four apps of one AppGroup in a row of four item views and forwards taps on them to a
 * listener. init inflates the row and registers this view as the click handler of each slot.
 * setData pushes the group's items into the slots, and onClick hands the tapped slot's ApkItem to
 * the OnAppClickListener set through setListener.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.model.AppGroup;

public class HasAppLine extends AppLineBase implements View.OnClickListener {
    private GmHasAppItem[] items;
    private AppGroup appData;
    private Context context;
    private OnAppClickListener listener;

    public HasAppLine(Context context) {
        super(context);
        init(context);
    }

    public HasAppLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HasAppLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.gm_view_has_app_line, this);
        items = new GmHasAppItem[4];
        items[0] = (GmHasAppItem) findViewById(R.id.GmHasAppItem0);
        items[1] = (GmHasAppItem) findViewById(R.id.GmHasAppItem1);
        items[2] = (GmHasAppItem) findViewById(R.id.GmHasAppItem2);
        items[3] = (GmHasAppItem) findViewById(R.id.GmHasAppItem3);
        items[0].setOnClickListener(this);
        items[1].setOnClickListener(this);
        items[2].setOnClickListener(this);
        items[3].setOnClickListener(this);
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cast holds because only the four item slots register this handler; when no
            // listener is set, taps are ignored.
            GmHasAppItem item = (GmHasAppItem) v;
            ApkItem apkItem = item.getData();
            listener.onAppClick(apkItem);
        }
    }

    public void setData(AppGroup data) {
        this.appData = data;
        int count = 0;
        // Items fill the slots in order and the loop stops after the fourth; for example, six
        // items fill slots 0 to 3, and two items set only slots 0 and 1.
        for (ApkItem apkItem : appData.items) {
            items[count++].setData(apkItem);
            if (count >= 4) {
                break;
            }
        }
    }

    public interface OnAppClickListener {
        void onAppClick(ApkItem item);
    }
}
