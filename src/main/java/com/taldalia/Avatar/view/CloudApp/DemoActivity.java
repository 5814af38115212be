/*
 * Shows a single cloud app tile for one hard-coded demo package. onCreate builds the view first,
 * then runs the plugin scan so an already installed copy of the package is registered with its
 * install state. Only then does it fill that same registry entry with title, icon and download
 * address and bind it to the tile.
 */
package com.taldalia.Avatar.view.CloudApp;

import android.os.Bundle;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.activity.BaseActivity;

public class DemoActivity extends BaseActivity {

    private CloudAppItemView appView;

    private void setupView() {
        appView = new CloudAppItemView(this);
        setContentView(appView);
    }

    private void loadPlugins() {
        CloudAppUtils.getPlugins();
    }

    private void addDemoApp() {
        String pckName = "com.qq.reader";
        CloudAppData app = CloudAppUtils.createOrGetCloudAppData(pckName);
        app.title = "QQ阅读";
        app.iconUrl = "http://files.appstore.example/data/icon/he/z9/40d06fdf568176616acb4fa421e3fe70.png";
        app.setDownloadUrl("http://api.appstore.example/file/dl/83452");

        // The same object goes to AppConfig and to the view, so download state and tap handling
        // see one entry.
        AppConfig.addDownLoadData(app);
        appView.setData(app);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        loadPlugins();

        addDemoApp();

    }
}
