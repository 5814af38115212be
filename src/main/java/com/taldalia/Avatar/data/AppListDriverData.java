package com.taldalia.Avatar.data;

/**
 * Footer row that closes an app list section.
 */
public class AppListDriverData extends ListItemData {
}
