/*
 * Screen listing apps that can be added as copies. onCreate shows a loading dialog and runs
 * loadData on a new thread, which fills appList. loadData then posts to the main-thread handler to
 * copy appList into displayList, close the dialog and refresh the adapter. The adapter reads only
 * displayList, so the list view never sees appList while it is being built. A static instance, set
 * after setup and cleared in onDestroy, lets other code call refreshAdapter or onPayFailed to
 * redraw the list.
 */
package com.taldalia.Avatar.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.DeviceUtils;
import com.common.util.DialogUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.data.AppListDriverData;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.data.NetAppData;
import com.taldalia.Avatar.data.SubTitleData;
import com.taldalia.Avatar.untils.CollectUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.view.AddAppView;
import com.taldalia.Avatar.view.DriverListItemView;
import com.taldalia.Avatar.view.NetAppListItemView;
import com.taldalia.Avatar.view.SubTitleItemView;

import java.util.ArrayList;

import demo.example.com.libex.log.LogUtil2;

public class AddMultiActivity extends BaseActivity implements View.OnClickListener {
    private static AddMultiActivity instance;

    private Context context;
    private ImageView backIcon;
    private ImageView moreIcon;
    private ListView listView;
    private AppListAdapter adapter;

    private ArrayList<ListItemData> displayList;
    private ArrayList<ListItemData> appList;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * there. getHandler exposes it to other code.
     */
    final Handler handler = new Handler();

    private class AppListAdapter extends BaseAdapter {
        public AppListAdapter() {
        }

        public ListItemData getListItem(int position) {
            // Positions at or past the end, or any position before the list exists, give null, and
            // getView then returns a null view.
            return (displayList == null || displayList.size() <= position) ?
                    null :
                    displayList.get(position);
        }

        @Override
        public int getCount() {
            return displayList == null ? 0 : displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return getListItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemData item = getListItem(position);
            // Each data class maps to its own view class. A convertView is reused only if it is
            // already that class; otherwise a new view is built.
            View view = null;

            if (item == null) {
                view = null;
            } else if (item instanceof SubTitleData) {
                if (convertView != null && (convertView instanceof SubTitleItemView)) {
                    view = convertView;
                } else {
                    view = new SubTitleItemView(context);
                }
                ((SubTitleItemView)view).setData(item);
            } else if (item instanceof AddAppData) {
                if (convertView != null && (convertView instanceof AddAppView)) {
                    view = convertView;
                } else {
                    view = new AddAppView(context);
                }
                ((AddAppView)view).setData(item);
            } else if (item instanceof NetAppData) {
                if (convertView != null && (convertView instanceof NetAppListItemView)) {
                    view = convertView;
                } else {
                    view = new NetAppListItemView(context);
                }
                ((NetAppListItemView)view).setData(item);
            } else if (item instanceof AppListDriverData
                    && (convertView == null || !(convertView instanceof DriverListItemView))) {
                view = new DriverListItemView(context);
            } else {
                view = convertView;
            }

            return view;
        }
    }

    private void removeCreatedItems(ArrayList<ListItemData> list) {
        LogUtil2.logDebug("AddMultiActivity removeHasCreated>>>>>>>>");
        // Removal works on a copy while the loop walks the original, so the list is never changed
        // during its own iteration. The result is then copied back into the same list object.
        ArrayList<ListItemData> remaining = new ArrayList<ListItemData>();
        remaining.addAll(list);
        for(ListItemData data : list) {
            if(data instanceof AddAppData) {
                for(ApkItem apk : AppConfig.getApkList()) {
                    // An AddAppData item is dropped when its package name equals that of any entry
                    // in AppConfig's shared apk list. Items of other kinds are kept.
                    if(((AddAppData)data).mPackageName.equals(apk.mPackageName)) {
                        remaining.remove(data);
                    }
                }
            }
        }
        list.clear();
        list.addAll(remaining);
    }

    public static void refreshAdapter() {
        if(instance != null) {
            try {
                // Exceptions from the refresh are caught and printed, so a failure here does not
                // reach the caller.
                instance.adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a payment for a clone failed; the live list is shown again as it is.
     */
    public static void onPayFailed() {
        refreshAdapter();
    }

    private void loadData() {
        // Runs on the worker thread started in onCreate. appList is built off the main thread, and
        // displayList is left alone until the posted runnable copies it.
        appList.clear();
        PackageUtils.addTopAppSection(context, appList);
        
        // isAutoAddEnabled now returns false, so the filter against AppConfig's apk list is
        // skipped.
        if(AppConfig.isAutoAddEnabled()) {
            removeCreatedItems(appList);
        }

        // 在主线程中把加载好的列表拷贝给适配器使用的列表
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayList.clear();
                displayList.addAll(appList);
                DialogUtils.dismissLoading();

                adapter.notifyDataSetChanged();
            }
        });
    }
    
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backIcon)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_page);
        
        DeviceUtils.setStatusBarColor(this, R.color.TitleBarColor);
        
        TextView titleText = (TextView) findViewById(R.id.TitleText);
        titleText.setText(getString(R.string.add_multi));

        backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        moreIcon = (ImageView) findViewById(R.id.TitleMoreIcon);
        moreIcon.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.AddPageList);

        context = this;

        DeviceUtils.setStatusBarStyle(this, true, true, getResources().getColor(R.color.TitleBarColor));

        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        displayList = new ArrayList<ListItemData>();
        appList = new ArrayList<ListItemData>();

        DialogUtils.showLoadingDialog(context, null, getString(R.string.gm_app_loading));
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
        
        // Set last, after the adapter exists, so refreshAdapter never sees an instance without an
        // adapter.
        instance = this;
    }

    @Override
    public void onDestroy() {
    	instance = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);

        CollectUtils.tellSystemIfNeed(this);
    }
}
