/*
 * Plain holder for one row; both fields stay null until set.
 */
package com.taldalia.Avatar.data;

import android.graphics.drawable.Drawable;

/**
 * One payment option row: its icon and its name.
 */
public class PayItemData {
    public Drawable icon;
    public CharSequence name;
}
