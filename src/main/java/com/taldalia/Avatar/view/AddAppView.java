/*
 * Registers itself as its own add listener in the constructor. A tap on the row's add button
 * therefore reaches onAddClick with that row's data.
 */
package com.taldalia.Avatar.view;

import android.content.Context;

import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.gm.view.AddAppLine;
import com.taldalia.Avatar.lib.utils.PluginUtils;

/**
 * Row of the add-app list: the gm AddAppLine, whose add button makes the copy itself
 * (PluginUtils.createPlugin, as AddAppFragment does).
 */
public class AddAppView extends AddAppLine implements AddAppLine.OnAddClickListener {

    public AddAppView(Context context) {
        super(context);
        setItemClickListener(this);
    }

    @Override
    public void onAddClick(final AddAppData addAppData) {
        if (addAppData == null) {
            return;
        }
        // The copy is created in a posted Runnable, so it runs on a later pass of the UI thread's
        // queue rather than inside the click dispatch. Null data returns before anything is
        // posted.
        post(new Runnable() {
            @Override
            public void run() {
                PluginUtils.createPlugin(getContext(), addAppData.mAppLabel, addAppData.mPackageName, addAppData.mApkFile, addAppData.mVersion, true, true, false, false, -1);
            }
        });
    }
}
