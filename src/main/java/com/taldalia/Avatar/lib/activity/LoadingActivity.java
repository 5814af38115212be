/*
 * Shows a short loading screen for one app copy and then launches it. onCreate sets the layout and
 * calls MyApp's initManagerIfNeed. loadAppInfo then reads the package name and user id from the
 * intent and fills the icon and title from the matching ApkItem. runLoadingTask waits about half a
 * second through the shared deferred manager and then passes the item to
 * LoadingUtils.launchPlugin. If there is no item, the activity finishes and nothing is launched.
 */
package com.taldalia.Avatar.lib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.MyApp;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.utils.LoadingUtils;
import com.taldalia.Avatar.lib.utils.PluginUtils;

import org.jdeferred.DoneCallback;
import org.jdeferred.android.AndroidDeferredManager;

public class LoadingActivity extends AppCompatActivity {

    private ApkItem apkItem;

    /**
     * Static, so one deferred manager serves every instance of this activity.
     */
    private static final AndroidDeferredManager taskRunner = new AndroidDeferredManager();

    private void loadAppInfo() {
        String packageName = getIntent().getStringExtra("PACKAGE_ARGUMENT");
        // -1 is used when the intent carries no user id.
        int userId = getIntent().getIntExtra("KEY_USER", -1);

        apkItem = PluginUtils.getItem(this, packageName, userId, 0);

        if (apkItem == null) {
            finish();
            return;
        } else {
            //标题图标
            ImageView iconView = (ImageView) findViewById(R.id.app_icon);
            if (iconView != null) {
                iconView.setImageDrawable(apkItem.getIconDrawable(this));
            }

            // 标题名字
            TextView titleView = (TextView) findViewById(R.id.app_name);
            if (titleView != null) {
                titleView.setText(apkItem.mLabel);
            }
        }
    }

    private void runLoadingTask() {
        // A null item, e.g. after loadAppInfo finished the activity, means no launch is scheduled.
        if (apkItem != null) {
            taskRunner.when(new Runnable() {
                @Override
                public void run() {
                    final long startTime = System.currentTimeMillis();
                    // The elapsed time is read right after startTime, so it is close to zero and
                    // the sleep lasts nearly the full 500 ms.
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    final long MIN_LOADING_TIME = 500L;
                    if (elapsedTime < MIN_LOADING_TIME) {
                        try {
                            Thread.sleep(MIN_LOADING_TIME - elapsedTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    // Runs only once the wait has completed; apkItem is the field set by
                    // loadAppInfo.
                    LoadingUtils.launchPlugin(apkItem);
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // 初始化插件管理器
        MyApp.getInstance().initManagerIfNeed();

        loadAppInfo();

        // runLoadingTask reads apkItem, so it has to come after loadAppInfo.
        runLoadingTask();
    }
}
