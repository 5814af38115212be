/*
 * Abstract LinearLayout base shared by the app row views; its three constructors only pass
 * context, attributes and default style straight to LinearLayout.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AppLineBase extends LinearLayout {
    public AppLineBase(Context context) {
        super(context);
    }

    public AppLineBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLineBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
