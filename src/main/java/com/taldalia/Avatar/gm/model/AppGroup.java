/*
 * A plain data holder that groups the ApkItems of one package with its install flag, names and
 * pinyin.
 */
package com.taldalia.Avatar.gm.model;

import com.taldalia.Avatar.data.ApkItem;

import java.util.ArrayList;

public class AppGroup {
	public boolean installed;
	public String packageName;
	public String appName;
	public String pinyin;
	public ArrayList<ApkItem> items;
}
