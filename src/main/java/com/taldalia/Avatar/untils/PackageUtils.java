/*
 * Reads the device's installed packages through PackageManager and keeps three lazily filled
 * static caches: the full installed list, the subset that has a launch intent, and the activities
 * that can capture or pick an image. Each lookup reuses its cache until the cache is null or the
 * caller forces a refresh. updatePackageCache and clearInstalledPackages keep the installed list
 * in step with install and removal broadcasts, which registerPackageReceiver subscribes to and
 * dispatchPackageEvent forwards to a stored receiver. getInstallAppList turns installed packages
 * into AddAppData rows, placing two packages named in string resources ahead of the rest, and
 * addTopAppSection and addGmAppList hand those rows to list screens.
 */
package com.taldalia.Avatar.untils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.data.AppListDriverData;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.data.NetAppData;
import com.taldalia.Avatar.data.SubTitleData;
import com.taldalia.Avatar.lib.utils.PluginUtils;

import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Shared by findPackageInfo, getPackagesByName, loadLaunchablePackages and updatePackageCache;
	 * null means not loaded yet or cleared, and the next reader reloads it in full.
	 */
	private static List<PackageInfo> installedPackages = null;
	/**
	 * Written only by loadLaunchablePackages; updatePackageCache and clearInstalledPackages leave
	 * it as it is, so a caller must pass forceRefresh to see installs or removals.
	 */
	private static ArrayList<PackageInfo> launchablePackages = null;
	/**
	 * Holds camera entries first, then picker entries; it is built once and reused until
	 * forceRefresh.
	 */
	private static ArrayList<ResolveEntry> imageResolveList = null;

	/**
	 * Pairs a resolved activity with whether it came from the image-capture query (true) or the
	 * image-pick query (false).
	 */
	public static class ResolveEntry {
		public ResolveInfo resolveInfo;
		public boolean isCamera;
	}

	/**
	 * Searches the cached list first. On a miss with forceRefresh false it reloads once by
	 * recursing with true, and a miss after a reload returns null. Example: a package installed
	 * after the cache was filled is absent on the first pass and found after the reload; the
	 * recursion cannot repeat because forceRefresh is then true.
	 */
	public static PackageInfo findPackageInfo(Context context, String pkgName,
			boolean forceRefresh) {
		if (installedPackages == null || forceRefresh) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
		}
		for (PackageInfo pkg : installedPackages) {
			if (pkg != null && pkg.packageName.equals(pkgName))
				return pkg;
		}

		if (forceRefresh)
			return null;
		else
			return findPackageInfo(context, pkgName, true);
	}

	/**
	 * Builds one list row. The label, apk file and package name come from the PluginUtils item
	 * after setData fills it, the version comes from the PackageInfo itself, and the tip is a
	 * single space.
	 */
	private static AddAppData buildAddAppData(Context context,
			PackageInfo pkgInfo) {
		ApkItem item = PluginUtils.getItem(context, pkgInfo.packageName, -2, 1);
		item.setData(context, pkgInfo);
		AddAppData addAppData = new AddAppData();
		addAppData.mAppPkgInfo = pkgInfo;
		addAppData.mAppLabel = item.mLabel;
		LogUtil2.logDebug("PackageUtils GGGG getInstallApp>>>>>"
				+ addAppData.mAppLabel);
		addAppData.mApkFile = item.mApkFile;
		addAppData.mPackageName = item.mPackageName;
		addAppData.mAppTip = " ";
		addAppData.mVersion = pkgInfo.versionName;
		return addAppData;
	}

	/**
	 * Returns this app's own versionName, or "1.0" when the package manager cannot find this
	 * package.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "1.0";
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns the cached list object itself, so a caller that changes it changes the cache for
	 * every later caller.
	 */
	public static ArrayList<PackageInfo> getLaunchablePackages(Context context,
			boolean forceRefresh) {
		if (launchablePackages == null || forceRefresh) {
			loadLaunchablePackages(context, forceRefresh);
		}

		return launchablePackages;
	}

	/**
	 * Builds rows for installed apps. The loop skips nulls, any name containing the fixed prefix
	 * string, this app itself, and packages without a launch intent. mainPkg and secondPkg are set
	 * aside before the system-app, apk-list and launch-intent checks, so those two are kept even
	 * if they would fail them. With isGm false the two special rows lead the result, main before
	 * second; with isGm true they are dropped.
	 */
	private static List<AddAppData> getInstallAppList(Context context,
			String mainPkg, String secondPkg, boolean isGm, boolean floorFirst,
			boolean skipSystemApps) {
		PackageManager pm = context.getPackageManager();
		SortHelper.getInstance();
		List<AddAppData> result = new ArrayList<AddAppData>();
		ArrayList<AddAppData> addAppList = new ArrayList<AddAppData>();
		// A fresh query on every call; the static installedPackages cache is neither read nor
		// updated here.
		List<PackageInfo> apps = context.getPackageManager()
				.getInstalledPackages(0);
		LogUtil2.logDebug("PackageUtils GGGG getInstallApp>>>>>");
		AddAppData mainAddAppData = null;
		AddAppData secondAddAppData = null;
		for (PackageInfo app : apps) {
			if (app == null || app.packageName == null)
				continue;
			if (app.packageName.contains("com.taldalia")
					|| app.packageName.equals(context.getPackageName()))
				continue;
			if (app.packageName.equals(mainPkg)) {
				mainAddAppData = buildAddAppData(context, app);
				continue;
			}
			if (app.packageName.equals(secondPkg)) {
				secondAddAppData = buildAddAppData(context, app);
				continue;
			}
			// skip system apps when requested
			if (skipSystemApps && ((app.applicationInfo.flags
					& ApplicationInfo.FLAG_SYSTEM) != 0)) {
				continue;
			}
			// skip apps that are already in the app's own apk list
			if (isGm) {
				boolean isGmApk = false;
				// The whole apk list is scanned once per installed package, so the cost grows with
				// the product of both list sizes.
				ArrayList<ApkItem> gmList = AppConfig.getApkList();
				for (ApkItem apk : gmList) {
					if (apk.mPackageName.equals(app.packageName)) {
						isGmApk = true;
						break;
					}
				}
				if (isGmApk)
					continue;
			}
			if (context.getPackageManager().getLaunchIntentForPackage(
					app.packageName) == null)
				continue;
			// Any exception while building one row is printed and only that package is skipped, so
			// one bad package does not end the scan.
			try{
			AddAppData addAppData = buildAddAppData(context, app);
			// getApplicationLabel returns a CharSequence, styled or not; its text is used.
			String label = pm.getApplicationLabel(app.applicationInfo).toString();
			// Only the ordinary rows get a lowercased pinyin form of their label; the two special
			// rows built above leave this field unset.
			addAppData.mPinyin = PinyinUtils.toPinyin(label).toLowerCase();
			LogUtil2.logDebug("LEEEEE >>" + label + ">>拼音>>"+ addAppData.mPinyin);
			addAppList.add(addAppData);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if (!isGm) {
			if (mainAddAppData != null)
				result.add(mainAddAppData);
			if (secondAddAppData != null)
				result.add(secondAddAppData);
		}
		
		result.addAll(addAppList);
		return result;
	}

	/**
	 * Returns installed packages whose names appear in pkgNames, in the cache's order rather than
	 * pkgNames' order. Names that are not installed are simply absent, and a name repeated in
	 * pkgNames adds the same package once per repeat.
	 */
	public static List<PackageInfo> getPackagesByName(Context context,
			ArrayList<String> pkgNames, boolean forceRefresh) {
		if (installedPackages == null || forceRefresh) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
		}
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo pkg : installedPackages) {
			if (pkg == null)
				continue;
			for (String pkgName : pkgNames) {
				if (pkgName.equals(pkg.packageName)) {
					result.add(pkg);
				}
			}
		}

		return result;
	}

	/**
	 * The receiver that dispatchPackageEvent calls; it is separate from any receiver passed to
	 * registerPackageReceiver.
	 */
	private static BroadcastReceiver packageReceiver = null;

	public static void clearReceiver() {
		packageReceiver = null;
	}

	public static void setReceiver(BroadcastReceiver receiver) {
		packageReceiver = receiver;
	}

	/**
	 * Listens for package added and removed broadcasts. The package data scheme is required
	 * because those broadcasts carry a package URI, and a filter without a scheme does not match
	 * them. Each registration needs a matching unregisterPackageReceiver on the same context.
	 */
	public static void registerPackageReceiver(Context context,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Calls the stored receiver directly on the caller's thread; it does nothing after
	 * clearReceiver or before setReceiver.
	 */
	public static void dispatchPackageEvent(Context context, Intent intent) {
		if (packageReceiver != null)
			packageReceiver.onReceive(context, intent);
	}

	/**
	 * Appends a subtitle, the rows from getInstallAppList, then a trailing AppListDriverData.
	 * Setting the title after adding the subtitle still works, because data holds a reference to
	 * the same object.
	 */
	public static void addTopAppSection(Context context,
			ArrayList<ListItemData> data) {
		SubTitleData wxSubTitleData = new SubTitleData();
		data.add(wxSubTitleData);
		wxSubTitleData.mTitle = context.getResources().getString(
				R.string.TopApp);
		List<AddAppData> addAppList = getInstallAppList(context,
				context.getResources().getString(R.string.main_app_pkg),
				context.getResources().getString(R.string.second_app_pkg),
				false, false, false);
		data.addAll(addAppList);
		// This count holds only when data was empty on entry: an empty list plus 7 app rows gives
		// 8 entries and a count of 7, but a list that already held 3 items would give 10.
		wxSubTitleData.mCount = data.size() - 1;
		// 增加 应用列表尾部
		AppListDriverData driverData = new AppListDriverData();
		data.add(driverData);
	}

	/**
	 * Both queries use MATCH_ALL, so an app that handles capture and pick appears twice, once with
	 * each isCamera value.
	 */
	public static ArrayList<ResolveEntry> getImageResolveList(Context context,
			boolean forceRefresh) {
		if (imageResolveList == null || forceRefresh) {
			imageResolveList = new ArrayList<ResolveEntry>();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> cameraList = context.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_ALL);
			for (ResolveInfo info : cameraList) {
				ResolveEntry entry = new ResolveEntry();
				entry.isCamera = true;
				entry.resolveInfo = info;
				imageResolveList.add(entry);
			}

			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			List<ResolveInfo> pickList = context.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_ALL);
			for (ResolveInfo info : pickList) {
				ResolveEntry entry = new ResolveEntry();
				entry.isCamera = false;
				entry.resolveInfo = info;
				imageResolveList.add(entry);
			}
		}

		return imageResolveList;
	}

	/**
	 * Drops only the installed list; launchablePackages and imageResolveList keep their contents.
	 */
	public static void clearInstalledPackages() {
		LogUtil2.logDebug("GmMainPage GGGG clearPkgList>>>>>");
		installedPackages = null;
	}

	public static void unregisterPackageReceiver(Context context,
			BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Applies one install or removal to installedPackages. When the cache is null it is loaded in
	 * full, and that load already reflects the change. On add, a name the package manager cannot
	 * find is printed and skipped, and a package already in the list is appended a second time.
	 */
	public static void updatePackageCache(Context context, String pkgName,
			boolean isAdd) {
		if (isAdd) {
			if (installedPackages == null)
				installedPackages = context.getPackageManager()
						.getInstalledPackages(0);
			else {
				try {
					PackageInfo pkgInfo = context.getPackageManager()
							.getPackageInfo(pkgName, 0);
					installedPackages.add(pkgInfo);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (installedPackages != null) {
				for (PackageInfo pkgInfo : installedPackages) {
					if (pkgInfo.packageName.equals(pkgName)) {
						installedPackages.remove(pkgInfo);
						// Leaving the loop right after the removal means the for-each iterator is
						// never advanced over the changed list.
						break;
					}
				}
			} else {
				installedPackages = context.getPackageManager()
						.getInstalledPackages(0);
			}
		}
	}

	/**
	 * Passes isGm and skipSystemApps, so system apps, packages in AppConfig.getApkList(), and both special
	 * packages are all left out.
	 */
	public static void addGmAppList(Context context,
			ArrayList<AddAppData> addAppList) {
		LogUtil2.logDebug("PackageUtils GGGG getAddAppListGm>>>>>");
		addAppList.addAll(getInstallAppList(context,
				context.getResources().getString(R.string.main_app_pkg),
				context.getResources().getString(R.string.second_app_pkg),
				true, false, true));
	}

	/**
	 * Adds a subtitle and five placeholder rows that all share the app logo, with labels made from
	 * a fixed prefix and the index 0 to 4; the count is set to those five rows.
	 */
	private static void addRecommendGames(Context context,
			ArrayList<ListItemData> data) {
		SubTitleData subTitleData = new SubTitleData();
		data.add(subTitleData);
		subTitleData.mTitle = "推荐游戏";
		ArrayList<NetAppData> gameList = new ArrayList<NetAppData>();
		for (int i = 0; i < 5; i++) {
			NetAppData netAppData = new NetAppData();
			netAppData.mAppIcon = context.getResources().getDrawable(
					R.drawable.icon_logo);
			netAppData.mAppLabel = "游戏" + i;
			gameList.add(netAppData);
			data.add(netAppData);
		}
		subTitleData.mCount = gameList.size();
	}

	/**
	 * Reloads installedPackages first when needed, then replaces the launchable list with a new
	 * one holding only packages that have a launch intent.
	 */
	private static void loadLaunchablePackages(Context context,
			boolean forceRefresh) {
		if (installedPackages == null || forceRefresh) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
		}

		launchablePackages = new ArrayList<PackageInfo>();
		for (PackageInfo pkg : installedPackages) {
			if (context.getPackageManager().getLaunchIntentForPackage(
					pkg.packageName) != null) {
				launchablePackages.add(pkg);
			}
		}
	}
}
