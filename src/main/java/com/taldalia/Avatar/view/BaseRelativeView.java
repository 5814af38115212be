/*
 * Abstract RelativeLayout base that only forwards the three standard view constructors to its
 * parent, so subclasses can be built from code or inflated from XML.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseRelativeView extends RelativeLayout {

    public BaseRelativeView(Context context) {
        super(context);
    }

    public BaseRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
