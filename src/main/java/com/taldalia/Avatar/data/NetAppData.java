/*
 * Plain holder whose public fields stay null until the list code sets them.
 */
package com.taldalia.Avatar.data;

import android.graphics.drawable.Drawable;

/**
 * Row for a recommended app that is not installed: label and icon only.
 */
public class NetAppData extends ListItemData {
    public String mAppLabel;
    public Drawable mAppIcon;
}
