package com.taldalia.Avatar.gm.model;

import com.taldalia.Avatar.data.ApkItem;

import java.util.ArrayList;

/**
 * Fields are public and unset by default, so items stays null until a caller assigns it.
 */
public class AppGroup {
	public boolean selected;
	public String title;
	public String summary;
	public String iconPath;
	public ArrayList<ApkItem> items;
}
