package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;

/**
 * Tip whose text is filled once, at creation, from the default index.
 */
public class MainPageTip extends RelativeLayout {
    public MainPageTip(Context context) {
        super(context);
        init(context);
    }

    public MainPageTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainPageTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.gm_main_page_tip, this);
        TextView tip = (TextView) findViewById(R.id.GMMainPageTip);
        String temp = context.getString(R.string.gm_page_main_tip);
        // The format resource must accept an integer argument. The index is read only at creation,
        // so later changes are not shown. Like the limit itself (PluginUtils.createPlugin), the tip
        // applies only while AppConfig.isTipShown().
        String tipText = String.format(temp, Integer.valueOf(AppConfig.getDefaultIndex()));
        tip.setText(tipText);
        tip.setVisibility(AppConfig.isTipShown() ? VISIBLE : GONE);
    }
}
