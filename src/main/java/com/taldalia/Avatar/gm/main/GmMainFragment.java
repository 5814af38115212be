/*
 * Builds the main page list of cloned apps: one AppGroup row per package, each holding that
 * package's ApkItem clones padded with placeholder slots. onCreateView inflates the view and fills
 * the fields once. updateData then turns installedItems into rows and refreshes GmAppLineList,
 * which reads this same lines list object. reload and onPackageChanged change installedItems in
 * place before calling updateData. Rows appear as the main app, then the second app, then the rest
 * in pinyin order, and slot taps come back through onItemAction.
 */
package com.taldalia.Avatar.gm.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.model.AppGroup;
import com.taldalia.Avatar.gm.activity.GmMainPage;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.gm.view.BottomConfirmDialog;
import com.taldalia.Avatar.gm.view.GmAppLineList;
import com.taldalia.Avatar.gm.view.MainPageTip;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.PinyinUtils;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GmMainFragment extends Fragment implements View.OnClickListener, GmAppLineList.ItemActionListener {

	private View rootView;
	private Context context;
	private GmAppLineList appLineList;
	private RelativeLayout addButton;
	/**
	 * Filled by AppConfig.getApkList in initData; later refills clear and reuse this same list
	 * object.
	 */
	private ArrayList<ApkItem> installedItems;
	/**
	 * GmAppLineList keeps this exact list from setData, so updateData must clear and refill it
	 * rather than assign a new list, or the screen would keep showing the old rows.
	 */
	private ArrayList<AppGroup> lines;
	private String mainAppName, mainAppPackage, secondAppName, secondAppPackage;
	private HashMap<String, ArrayList<ApkItem>> apkItemsByPackage;	//多开 相同包名的列表

	public GmMainFragment() {
	}

	@Override
	public void onClick(View view) {
		// The host activity must be a GmMainPage, or this cast throws ClassCastException.
		if (view.equals(addButton)) {
			((GmMainPage)getActivity()).showAddPage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.logDebug("GmMainFragment onCreateView>>");
		this.context = getContext();
		initView(inflater, container);
		LogUtil2.logDebug("GmMainFragment onCreateView>>"+rootView);

		return rootView;
	}

	private boolean isLoading = false;

	private Handler handler = new Handler();

	private View initView(LayoutInflater inflater, ViewGroup container) {
		LogUtil2.logDebug("GmMainFragment initView>> mRootView>>"+rootView);
		// rootView outlives view recreation, so inflating and loading data happen only on the
		// first call, and later calls return the same view with its rows.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.gm_fragment_main, container, false);
			// initData must come first: initViews hands lines to the list, and lines is null until
			// initData creates it.
			initData();
			initViews();
		}

		return rootView;
	}

	private void initData() {
		mainAppName = getResources().getString(R.string.main_app_name);
		mainAppPackage = getResources().getString(R.string.main_app_pkg);
		secondAppName = getResources().getString(R.string.second_app_name);
		secondAppPackage = getResources().getString(R.string.second_app_pkg);
		apkItemsByPackage = new HashMap<String, ArrayList<ApkItem>>();
		lines = new ArrayList<AppGroup>();
		installedItems = AppConfig.getApkList();
	}


	private void initViews() {
		appLineList = (GmAppLineList) rootView.findViewById(R.id.GmMainPageAppLineList);
		appLineList.setData(lines);
		appLineList.setItemActionListener(this);
		appLineList.addHeaderView(new MainPageTip(context));
		addButton = (RelativeLayout) rootView.findViewById(R.id.GMMainPageAddBtn);
		addButton.setOnClickListener(this);
	}

	private void updateData() {
		LogUtil2.logDebug("GmMainPage updateData>>>>>>>>>>>>>>>>>>>>>>");
		apkItemsByPackage.clear();
		lines.clear();
		AppGroup mainLine = null;
		AppGroup secondLine = null;
		ArrayList<AppGroup> otherLines = new ArrayList<AppGroup>();

		// Groups clones by package and keeps the installedItems order inside each group; HashMap
		// gives no order across packages, which is why otherLines is sorted below.
		for (ApkItem has : installedItems) {
			LogUtil2.logDebug("GmMainPage updateData mInsRealApkItemList>>"+has.mPackageName+">>"+has.mRealState);
			if(apkItemsByPackage.containsKey(has.mPackageName)) {
				ArrayList<ApkItem> aList = apkItemsByPackage.get(has.mPackageName);
				LogUtil2.logDebug("GmMainPage updateData mInsRealApkItemList>>"+has.mPackageName+">>add>>"+has.userID);
				aList.add(has);
			} else {
				LogUtil2.logDebug("GmMainPage updateData mInsRealApkItemList>>"+has.mPackageName+">>make new");
				ArrayList<ApkItem> aList = new ArrayList<ApkItem>();
				LogUtil2.logDebug("GmMainPage updateData mInsRealApkItemList>>"+has.mPackageName+">>add>>"+has.userID);
				aList.add(has);
				apkItemsByPackage.put(has.mPackageName, aList);
			}
		}

		for(ArrayList<ApkItem> aList : apkItemsByPackage.values()) {
			AppGroup line = new AppGroup();
			// The last clone stands for the row. Its name becomes the appName, and in the else
			// branch below its userID is where padding continues.
			ApkItem item = aList.get(aList.size()-1);
			line.appName = item.mRealName;
			line.packageName = item.mPackageName;
			// GmAppLineList uses this flag to draw the row as HasAppLine when the real package is
			// found on the device, and as NoAppLine otherwise.
			line.installed = PackageUtils.findPackageInfo(context, line.packageName, false) != null;
			line.items = new ArrayList<ApkItem>();
			// Sort key for otherLines; lowercased so letter case does not change the order.
			line.pinyin = PinyinUtils.toPinyin(line.appName).toLowerCase();
			LogUtil2.logDebug("GmMainPage line.mPinyin >>"+line.pinyin);
			if (AppConfig.isUserIdGapFilled()) {
				//用占位项补齐缺失的userID，再补足到4个
				int beforeUserId = -1;
				// Adds a placeholder for every missing userID below each clone, which relies on
				// aList being in ascending userID order. For userIDs 0, 2, 5: 0 is added, 1 is
				// filled, 2 is added, 3 and 4 are filled, 5 is added, giving 6 slots.
				for (ApkItem listItem : aList) {
					if (listItem.userID - beforeUserId > 1) {
						beforeUserId ++;
						while (beforeUserId < listItem.userID) {
							ApkItem holderItem = PluginUtils.createItem(context, line.appName, -1, line.packageName, beforeUserId);
							line.items.add(holderItem);
							beforeUserId ++;
						}
					}
					line.items.add(listItem);
					beforeUserId = listItem.userID;
				}

				// After gap filling the slots hold userIDs 0 to size-1, so index i is also the
				// next userID; a lone clone with userID 0 gets placeholders 1, 2 and 3.
				for (int i = line.items.size(); i < 4; i++) {
					ApkItem holderItem = PluginUtils.createItem(context, line.appName, -1, line.packageName, i);
					line.items.add(holderItem);
				}
			} else {
				line.items.addAll(aList);

				//在最后一个userID之后补足到4个占位项
				for (int i = line.items.size(), count=line.items.size(); i < 4; i++) {
					ApkItem holderItem = PluginUtils.createItem(context, line.appName, -1, line.packageName, item.userID+i-count+1);
					line.items.add(holderItem);
				}
			}

			if(line.packageName.equals(mainAppPackage)) {
				mainLine = line;
			} else if(line.packageName.equals(secondAppPackage)){
				secondLine = line;
			} else {
				otherLines.add(line);
			}
		}

		LogUtil2.logDebug("Arrays.sort>>>");

		// An exception inside compare is printed and that pair counts as equal; one thrown by the
		// sort itself is printed, and the rows are still added below in their current order.
		try {
			Collections.sort(otherLines, new Comparator<AppGroup>() {
				@Override
				public int compare(AppGroup line1, AppGroup line2) {
					int result = 0;
					try {
						result = line1.pinyin.compareTo(line2.pinyin);
						LogUtil2.logDebug("LEEEEE line1>>" + line1.pinyin + ",line2>>" + line2.pinyin + ",result >>" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}

		// The main app row is always first; with no clone of it, a row of four placeholders with
		// userIDs 0 to 3 is built from the string resources instead.
		if(mainLine != null) {
			lines.add(mainLine);
		} else {
			LogUtil2.logDebug("GmMainPage updateData mMainAppPackage>>"+mainAppPackage);
			AppGroup line = new AppGroup();
			line.appName = mainAppName;
			line.packageName = mainAppPackage;
			line.installed = PackageUtils.findPackageInfo(context, line.packageName, false) != null;
			line.items = new ArrayList<ApkItem>();
			for (int i = 0; i < 4; i++) {
				ApkItem item = PluginUtils.createItem(context, line.appName, -1, line.packageName, i);
				line.items.add(item);
			}
			lines.add(line);
		}

		// The second app follows the same rule and always takes the second row.
		if(secondLine != null) {
			lines.add(secondLine);
		} else {
			LogUtil2.logDebug("GmMainPage updateData mSecondAppPackage>>" + secondAppPackage);
			AppGroup line = new AppGroup();
			line.appName = secondAppName;
			line.packageName = secondAppPackage;
			line.installed = PackageUtils.findPackageInfo(context, line.packageName, false) != null;
			line.items = new ArrayList<ApkItem>();
			for (int i = 0; i < 4; i++) {
				ApkItem item = PluginUtils.createItem(context, line.appName, -1, line.packageName, i);
				line.items.add(item);
			}
			lines.add(line);
		}
		lines.addAll(otherLines);
		// Must run after lines is filled, since the adapter reads lines directly.
		appLineList.refresh();
	}

	/**
	 * Needs onCreateView to have run first, because context and installedItems are set there.
	 */
	public void reload() {
		installedItems.clear();
		PluginUtils.loadPluginApps(context, installedItems);
		updateData();
	}

	/**
	 * Slot clicks from GmAppLineList. mRealState 0, shown without a lock by GmHasAppItem, asks for
	 * confirmation before PluginUtils.uninstallForUser. Any other state creates a clone for the
	 * item's userID.
	 */
	@Override
	public void onItemAction(ApkItem item) {
		if (item == null) return;
		if (item.mRealState == 0) {
			LogUtil2.logDebug("GmHasAppItem uninstallPackage>>" + item.mPackageName + ":" + item.userID);
			BottomConfirmDialog confirmDialog = new BottomConfirmDialog(context,
					context.getString(R.string.gm_del_title),
					context.getString(R.string.gm_del_info),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rows are not rebuilt here; the list changes only when reload or
					// onPackageChanged runs.
					PluginUtils.uninstallForUser(item.mPackageName, item.userID);
				}
			});
			confirmDialog.show();
		} else {
			// A clone can be made only while the real app is installed, and otherwise a toast
			// names the app. The new clone takes this slot's userID.
			PackageInfo info = PackageUtils.findPackageInfo(context, item.mPackageName, false);
			if (info == null) {
				String tip = String.format(getResources().getString(R.string.need_install), item.mRealName);
				GmToast.showToast(context, tip);
			} else {
				PluginUtils.createPlugin(context, item.mRealName,
						info.packageName, info.applicationInfo.sourceDir, info.versionName,
						true, true, false, false, item.userID);
			}
		}
	}

	public void onPackageChanged(String packageName, boolean add) {
		if(add) {
			installedItems.clear();
			PluginUtils.refreshPluginApps(context, installedItems, packageName);
		} else {
			ArrayList<ApkItem> removeList = new ArrayList<>();
			// Removal runs over a copy, since removing from installedItems while iterating it
			// would throw ConcurrentModificationException.
			removeList.addAll(installedItems);
			for(ApkItem one : removeList) {
				if(one.mPackageName.equals(packageName)){
					installedItems.remove(one);
				}
			}
		}
		updateData();
	}
}
