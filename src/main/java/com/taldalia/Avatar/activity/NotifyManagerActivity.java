/*
 * Lists the plugin apps for notification management, loading them off the main thread. A worker
 * thread fills loadedItems through PluginUtils.loadPluginApps and sends message 0 to a Handler. On
 * the main thread the Handler copies loadedItems into apkItems, the list the adapter reads, and
 * refreshes the ListView. Each row is a NotifyAppItemView bound to one ApkItem. onCreate must
 * create both lists and the adapter before loadDataList starts the worker.
 */
package com.taldalia.Avatar.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.DeviceUtils;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.view.NotifyAppItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotifyManagerActivity extends BaseActivity implements View.OnClickListener
{
    private Context                 context;

    private ImageView               backIcon;

    private ListView                apkList;
    private ApkAdapter              adapter;
    /**
     * Backing list for the adapter. It is changed only in refreshList, on the main thread, so the
     * ListView never sees it while the worker is filling data.
     */
    private ArrayList<ApkItem>      apkItems;
    /**
     * Staging list written by the worker thread. Its contents reach the screen only after
     * refreshList copies them.
     */
    private ArrayList<ApkItem>      loadedItems;

    /**
     * Created during field initialisation, so it binds to the looper of the thread building the
     * activity, and handleMessage runs on that thread.
     */
    private RefreshHandler          handler     = new RefreshHandler(this);

    /**
     * Runs the plugin scan on a named background thread so the UI does not block. Completion is
     * reported only through handler message 0.
     */
    private void loadDataList()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing first keeps items from an earlier load from being listed twice.
                loadedItems.clear();
                PluginUtils.loadPluginApps(context, loadedItems);
                handler.sendEmptyMessage(0);
            }
        }, "getDataList");
        thread.start();
    }

    /**
     * Replaces the whole visible list with the latest load, then tells the ListView to re-query
     * the adapter.
     */
    private void refreshList()
    {
        apkItems.clear();
        apkItems.addAll(loadedItems);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.equals(backIcon))
            finish();
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_page);

        TextView text = (TextView) findViewById(R.id.TitleText);
        text.setText(getString(R.string.notify_manager));
        backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        ImageView moreIcon = (ImageView) findViewById(R.id.TitleMoreIcon);
        moreIcon.setVisibility(View.GONE);
        
        DeviceUtils.setStatusBarColor(this, R.color.TitleBarColor);
        
        apkList = (ListView) findViewById(R.id.ApkItemList);
        
        context = this;
        adapter = new ApkAdapter();
        apkItems = new ArrayList<ApkItem>();
        loadedItems = new ArrayList<ApkItem>();
        
        apkList.setAdapter(adapter);
        
        loadDataList();
    }
    
    class ApkAdapter extends BaseAdapter
    {
        public ApkItem getApkItem(int position)
        {
            // A null list or an out-of-range position gives null instead of throwing.
            if (apkItems == null || apkItems.size() <= position)
                return null;
            return apkItems.get(position);
        }
        
        @Override
        public int getCount()
        {
            return (apkItems == null) ? 0 : apkItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getApkItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so row ids do not tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            ApkItem item = getApkItem(position);
            // With no item for this position, null is returned and no view is created.
            if (item == null)
                return view;
            
            // A recycled row can be cast safely, because this adapter only ever creates
            // NotifyAppItemView rows.
            view = convertView;
            if (view == null)
                view = new NotifyAppItemView(context);
            ((NotifyAppItemView) view).setData(item);

            return view;
        }
    }    
    
    /**
     * Static, and holding the activity weakly, so a message still queued does not keep a finished
     * activity alive.
     */
    private static class RefreshHandler extends Handler
    {
        private final WeakReference<NotifyManagerActivity> activityRef;

        public RefreshHandler(NotifyManagerActivity act)
        {
            activityRef = new WeakReference<NotifyManagerActivity>(act);
        }

        @Override
        public void handleMessage(Message msg)
        {
            NotifyManagerActivity act = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (act != null)
            {
                switch (msg.what)
                {
                    case 0:
                        act.refreshList();
                        break;
                    default:
                        break;
                }
            }
        }
    }   
    
}
