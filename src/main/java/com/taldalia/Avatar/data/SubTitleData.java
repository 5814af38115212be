/*
 * Header holder: mCount starts at 0 and mTitle at null until set.
 */
package com.taldalia.Avatar.data;

/**
 * Section header row, shown as "title(count)".
 */
public class SubTitleData extends ListItemData {
    public String mTitle;
    public int mCount;
}
