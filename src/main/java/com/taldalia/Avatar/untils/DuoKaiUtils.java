/*
 * Builds the grouping map for pay mode. getKeys fixes the group order, and loadMap creates one
 * list per key, seeded with a locked placeholder. addItem then appends copies to a key's list, so
 * loadMap must run first to create the lists addItem reads.
 */
package com.taldalia.Avatar.untils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.utils.PluginUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Groups the copies of the social apps (AppConfig.socialPackages, then otherPackages) for the pay
 * mode of the main page. Each group starts with one locked placeholder; copies are added after it.
 */
public class DuoKaiUtils {
	/**
	 * The first key gets the first icon and the second key the second; the third and every later
	 * key reuse the last one.
	 */
	private static final int[] LOCK_ICONS = {
			R.drawable.icon_lock_main, R.drawable.icon_lock_second, R.drawable.icon_lock_third
	};

	/** The group keys in display order. */
	public static Collection<String> getKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (String pkg : AppConfig.socialPackages) {
			keys.add(pkg);
		}
		for (String pkg : AppConfig.otherPackages) {
			keys.add(pkg);
		}
		return keys;
	}

	public static HashMap<String, ArrayList<ApkItem>> loadMap(Context context) {
		HashMap<String, ArrayList<ApkItem>> map = new HashMap<String, ArrayList<ApkItem>>();
		int index = 0;
		for (String pkg : getKeys()) {
			PackageInfo info = PackageUtils.findPackageInfo(context, pkg, false);
			// When findPackageInfo returns null, the package name itself becomes the placeholder's
			// label.
			String label = info == null ? pkg
					: String.valueOf(context.getPackageManager().getApplicationLabel(info.applicationInfo));
			ArrayList<ApkItem> list = new ArrayList<ApkItem>();
			// Math.min clamps the icon index. With five keys, indices 0, 1 and 2 pick the three
			// icons, and indices 3 and 4 both become 2.
			list.add(PluginUtils.createItem(context, label, LOCK_ICONS[Math.min(index, LOCK_ICONS.length - 1)], pkg, -1));
			// A package listed in both arrays gets a fresh list that replaces the earlier one, but
			// index still advances for both entries.
			map.put(pkg, list);
			index++;
		}
		return map;
	}

	public static void addItem(HashMap<String, ArrayList<ApkItem>> map, String pkg, ApkItem item) {
		// pkg must be a key of a map built by loadMap; for any other key map.get returns null and
		// the add throws NullPointerException.
		map.get(pkg).add(item);
	}
}
