/*
 * Shows a splash image while it brings the cloud app named by the "pkgName" extra to a runnable
 * state and starts it. handleIntent picks one of three paths. It launches an installed app at
 * once, installs and launches a downloaded APK that still parses, or starts a download and waits
 * for onComplete from CloudAppData. Install and launch run on a new thread, which also finishes
 * the screen.
 */
package com.taldalia.Avatar.view.CloudApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.common.download.util.DownloadUtils;
import com.taldalia.Avatar.R;
import demo.example.com.libex.log.LogUtil2;

public class CloudAppLoadingActivity extends Activity implements CloudAppData.Listener {

    private String pkgName;
    private CloudAppData appData;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.splash);
        setContentView(imageView);

        handleIntent(getIntent());
    }

    /**
     * The download listener stays while the screen is only stopped, so a download that ends
     * while the user is away still installs and launches the app.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appData != null) {
            appData.removeListener(this);
        }
    }

    private void handleIntent(Intent intent) {

        // A missing extra or an unknown package closes the screen without doing anything else.
        pkgName = intent.getStringExtra("pkgName");

        if (pkgName != null) {
            appData = CloudAppUtils.getCloudAppData(pkgName);
            if (appData == null) {
                finish();
            } else {
                if (appData.installed) {
                    CloudAppUtils.launchCloudApp(context, appData, true);
                    finish();
                } else if (appData.apkPath != null && CloudAppUtils.isApkValid(context, appData)) {
                    installAndLaunch();
                } else {
                    //download apk
                    appData.apkPath = null;
                    DownloadUtils.startDownload(context, appData, true); //need to download
                    appData.addListener(this);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onComplete() {
        LogUtil2.logDebug("CloudAppLoadingActivity onComplete>>");
        // Same check as in handleIntent; if the finished file does not parse, the screen stays on
        // the splash image.
        if (appData.apkPath != null && CloudAppUtils.isApkValid(context, appData)) {
            installAndLaunch();
        }
    }

    private void installAndLaunch() {
        // Installation runs off the main thread, and launch follows it on the same thread, so it
        // starts only after installCloudApp returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudAppUtils.installCloudApp(
                        context,
                        appData.pkgName, appData.apkPath,
                        appData.versionName, true, false);
                CloudAppUtils.launchCloudApp(context, appData, true);

                finish();
            }
        }).start();
    }

}
