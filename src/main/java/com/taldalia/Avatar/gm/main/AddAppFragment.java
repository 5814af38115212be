/*
 * Shows the apps that can be copied but do not yet have a plugin copy. On a worker thread it takes
 * the candidates from PackageUtils.addGmAppList, drops every package already in
 * AppConfig.getApkList, and then swaps the result into dataList on the UI thread, showing either
 * the list or the empty view. Pressing add on a row posts a createPlugin call for that app. The
 * root view is inflated once and reused across onCreateView calls, but each call reloads the list.
 */
package com.taldalia.Avatar.gm.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.util.DialogUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.gm.view.AddAppLine;
import com.taldalia.Avatar.gm.view.MainPageTip;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.PackageUtils;

import java.util.ArrayList;

import demo.example.com.libex.log.LogUtil2;

public class AddAppFragment extends Fragment {
	private Context context;

	private View rootView;

	private ListView listView;

	private LinearLayout emptyView;

	private AddAppAdapter adapter;

	private ArrayList<AddAppData> dataList;

	private Handler handler = new Handler();

	private ImageView icon;

	/**
	 * The createPlugin call is posted to the handler, so it runs after the click handling returns,
	 * passing the row's label, package, apk file and version with fixed flags.
	 */
	AddAppLine.OnAddClickListener itemClickListener = new AddAppLine.OnAddClickListener() {

		@Override
		public void onAddClick(final AddAppData addAppData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					PluginUtils.createPlugin(context, addAppData.mAppLabel, addAppData.mPackageName, addAppData.mApkFile, addAppData.mVersion, true, true, false, false, -1);
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.logDebug("GmAddFragment GGGG onCreateView>>");
		context = getContext();
		View v = initView(inflater, container);
		LogUtil2.logDebug("GmAddFragment GGGG onCreateView>>" + rootView);
		return v;
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		LogUtil2.logDebug("GmAddFragment GGGG initView>> mRootView>>" + rootView);
		// The view, list, adapter and header are built only on the first call; later calls reuse
		// the same rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.gm_add_page, container, false);
			listView = (ListView) rootView.findViewById(R.id.AddPageList);
			emptyView = (LinearLayout) rootView.findViewById(R.id.AddPageNone);
			adapter = new AddAppAdapter();
			listView.setAdapter(adapter);
			listView.addHeaderView(new MainPageTip(context));
		}

		// Runs on every onCreateView, even when the root view is reused.
		loadAppList();
		return rootView;
	}

	private void loadAppList() {
		LogUtil2.logDebug("GmAddFragment GGGG getDataList>>");
		// Each load fills its own list; the shown rows stay until the result is posted, so the
		// adapter never changes without a notify.
		if (dataList == null) dataList = new ArrayList<AddAppData>();
		// Each load has its own list, so overlapping loads do not share one buffer before posting.
		final ArrayList<AddAppData> allList = new ArrayList<AddAppData>();
		// The posted result below dismisses this dialog.
		DialogUtils.showLoadingDialog(context, null, getString(R.string.gm_app_loading));

		new Thread(new Runnable() {
			@Override
			public void run() {
				allList.clear();
				ArrayList<AddAppData> tmpList = new ArrayList<AddAppData>();
				PackageUtils.addGmAppList(context, tmpList);
				allList.addAll(tmpList);
				// Drop apps that already have a plugin copy
				for (ListItemData data : tmpList) {
					if (data instanceof AddAppData) {
						for (ApkItem item : AppConfig.getApkList()) {
							if (((AddAppData) data).mPackageName.equals(item.mPackageName)) {
								// Removes from allList while the loop walks tmpList, so the list
								// being iterated is never changed, which would throw
								// ConcurrentModificationException.
								allList.remove(data);
							}
						}
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtils.dismissLoading();
						// The shown data changes only here on the UI thread, right before
						// notifyDataSetChanged.
						dataList.clear();
						dataList.addAll(allList);
						// An empty result shows the empty view and hides the list.
						if (dataList.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Ignored until onCreateView has set context.
	 */
	public void reload() {
		if (context != null) {
			loadAppList();
		}
	}

	private class AddAppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads dataList directly and reports 0 rows before the first load has created it.
			return (dataList == null) ? 0 : dataList.size();
		}

		/**
		 * Returns null for a position past the end of the list.
		 */
		public ListItemData getItemData(int position) {
			if (dataList != null && dataList.size() > position) {
				return dataList.get(position);
			}
			return null;
		}

		@Override
		public Object getItem(int position) {
			return getItemData(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ListItemData data = getItemData(position);
			if (data != null) {
				// A new row gets the click listener once; recycled rows keep it and only have
				// their data rebound below.
				if (convertView == null) {
					convertView = new AddAppLine(context);
					((AddAppLine) convertView).setItemClickListener(itemClickListener);
				}
				v = convertView;
				((AddAppLine) v).setData(data);
			}
			return v;
		}
	}
}
