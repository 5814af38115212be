/*
 * About screen: shows the app name and version, a new-version hint, and links to the privacy,
 * conditions and FAQ pages, which open in HtmlWebView. Tapping the version row calls
 * AppExitUtils.checkVersion with this activity as the callback. onSuccess then offers either to
 * install an already downloaded APK or to download it. When started with a "download" file path
 * extra, it also clears notification 1 and starts installing that file. Analytics session calls
 * are paired in onResume and onPause.
 */
package com.taldalia.Avatar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.DeviceUtils;
import com.common.util.DialogUtils;
import com.common.util.NotificationUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.DownLoadData;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.AppExitUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.PayCallback;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.taldalia.Avatar.untils.SystemReporter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import demo.example.com.libex.log.LogUtil2;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
        PayCallback {
    private Context context;
    private TextView appNameText;
    private TextView appVersionText;
    private TextView privacyLayout;
    private TextView conditionsLayout;
    private TextView newVersionText;
    private RelativeLayout checkNewVersionLayout;
    private ImageView newVersionTip;
    private ImageView backIcon;
    private ImageView moreIcon;
    private TextView h5PageLayout;

    @Override
    public void onSuccess(Object result) {
        LogUtil2.logDebug("AboutActivity onSuccess>>" + result);

        // A null result means the check found no newer version. Anything else must be an
        // AppExitUtils.UpdateInfo, or the cast fails.
        if (result == null) {
            GmToast.showLongToast(context,
                    getResources().getString(R.string.no_update));
        } else {
            final AppExitUtils.UpdateInfo info = (AppExitUtils.UpdateInfo) result;
            // This also registers the download entry in AppConfig's shared list if it is not
            // already there. Its first argument is the APK's download URL.
            final DownLoadData data = AppConfig.getDownLoadData(info.downloadUrl,
                            info.appName);

            // When isApkReady is true, a single listener installs the stored APK. Otherwise the
            // dialog gets two listeners that both call downloadUpdate and differ only in the
            // boolean they pass.
            if (AppExitUtils.isApkReady(context, data)) {
            	String content=info.content;
            	// isAdShown now always returns false, so the Wi-Fi note is always appended.
            	if(!AppConfig.isAdShown()){
            		content=content+"\n已经通过WIFI默默为您下载了新的版本哟";
            	}
                DialogUtils.showCustomDialog(context,
                        getResources().getString(R.string.upgrade_version),
                        info.title,
                        content,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                AppExitUtils.installUpdate(context, data);
                            }
                        }, null);
            } else {
                DialogUtils.showCustomDialog(context,
                        getResources().getString(R.string.upgrade_version),
                        info.title,
                        info.content,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // This listener passes false and the Wi-Fi listener passes true;
                                // what the flag changes is decided inside AppExitUtils.
                                AppExitUtils.downloadUpdate(context, data, false);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Off Wi-Fi this listener does nothing, so a download can only
                                // start from the first listener.
                                if (DeviceUtils.isWifiConnected(context)) {
                                    AppExitUtils.downloadUpdate(context, data, true);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onError(String error) {
        LogUtil2.logDebug("AboutActivity onError>>" + error);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by equals against the stored fields, and a view not listed here is
        // ignored.
        if (v.equals(backIcon)) {
            finish();
        } else if (v.equals(privacyLayout)) {
            Intent intent = new Intent(context, HtmlWebView.class);
            // TITLE is put as an int resource id, not as text, so HtmlWebView must read it as an
            // int. The URL comes from SystemReporter.
            intent.putExtra("TITLE", R.string.Privacy_Policy);
            intent.putExtra("URL", SystemReporter.getPrivacyUrl());
            context.startActivity(intent);
        } else if (v.equals(conditionsLayout)) {
            Intent intent = new Intent(context, HtmlWebView.class);
            intent.putExtra("TITLE", R.string.conditions);
            intent.putExtra("URL", SystemReporter.getConditionsUrl());
            context.startActivity(intent);
        } else if (v.equals(checkNewVersionLayout)) {
            // The result arrives in onSuccess or onError. onError only logs, so a failed check
            // shows nothing to the user.
            AppExitUtils.checkVersion(context, this);
        } else if (v.equals(h5PageLayout)) {
            Intent intent = new Intent(context, HtmlWebView.class);
            intent.putExtra("TITLE", R.string.faq);
            intent.putExtra("URL", SystemReporter.getFaqUrl());
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil2.logDebug("AboutActivity onCreate>>>>>>>>");
        setContentView(R.layout.activity_about_page);

        // onSuccess and onClick use this field rather than this, so it is kept equal to the
        // activity.
        context = this;

        DeviceUtils.setStatusBarColor(this, R.color.TitleBarColor);

        TextView titleText = (TextView) findViewById(R.id.TitleText);
        titleText.setText(getString(R.string.about));
        backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        moreIcon = (ImageView) findViewById(R.id.TitleMoreIcon);
        moreIcon.setVisibility(View.GONE);
        appNameText = (TextView) findViewById(R.id.AppName);
        appVersionText = (TextView) findViewById(R.id.AppVersion);
        privacyLayout = (TextView) findViewById(R.id.PrivacyLay);
        privacyLayout.setOnClickListener(this);
        conditionsLayout = (TextView) findViewById(R.id.ConditionsLay);
        conditionsLayout.setOnClickListener(this);
        newVersionText = (TextView) findViewById(R.id.NewVersionText);
        checkNewVersionLayout = (RelativeLayout) findViewById(R.id.CheckNewVersion);
        checkNewVersionLayout.setOnClickListener(this);
        newVersionTip = (ImageView) findViewById(R.id.NewVersionTip);

        appNameText.setText(getResources().getString(R.string.app_name));
        appVersionText.setText(PackageUtils.getAppVersionName(context));

        // Any nonzero stored value shows the new-version tip and text. A missing key reads as 0
        // and shows the no-update text.
        int updateInfo = SharedDataUtils.getIntOrDefault(context,
                "UpdateInfo",
                0);
        if (updateInfo != 0) {

            newVersionTip.setVisibility(View.VISIBLE);
            newVersionText.setText(getResources().getString(R.string.about_has_new));
        } else {
            newVersionTip.setVisibility(View.GONE);
            newVersionText.setText(getResources().getString(R.string.about_has_none));
        }

        String file = getIntent().getStringExtra("download");
        LogUtil2.logDebug("AboutActivity file>>>>>>>>" + file);
        // With a "download" path extra, notification id 1 is cancelled and installation of that
        // file starts from onCreate. Without the extra, this step does nothing.
        if (file != null) {
            NotificationUtils.cancel(1);
            DeviceUtils.installApk(context, new File(file));
        }
        h5PageLayout = (TextView) findViewById(R.id.H5Page);
        h5PageLayout.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every return to the screen, after MobclickAgent.onResume, which pairs with the
        // onPause call above.
        SystemReporter.report(this);
    }

}
