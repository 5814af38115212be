/*
 * Application class that sets up shared libraries in stages. attachBaseContext runs first and
 * initializes the lib core with the base context. onCreate then publishes the singleton, installs
 * itself as the default uncaught-exception handler, and initializes ApplicationUtils and the
 * wallet. The heavier managers are set up only when initManagerIfNeed is called, and only once.
 */
package com.taldalia.Avatar;

import android.app.Application;
import android.content.Context;

import com.baidu.wallet.api.BaiduWallet;
import com.common.PubDefine;
import com.common.analytics.DBManager;
import com.common.location.LocationManager;
import com.common.network.service.ServiceManager;
import com.common.util.DeviceUtils;
import com.common.util.NotificationUtils;
import com.taldalia.Avatar.lib.utils.ApplicationUtils;
import com.taldalia.Avatar.untils.AddAppUtils;

import demo.example.com.libex.log.LogUtil2;

public class MyApp extends Application implements Thread.UncaughtExceptionHandler {
    private static MyApp instance;

    private boolean mSystemInit = false;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil2.logTrace("MyApp attachBaseContext>>>>>>>>>");
        ApplicationUtils.initLibCore(base);
    }

    public void initManagerIfNeed() {
        LogUtil2.logTrace("MyApp initManagerIfNeed mSystemInit>>>" + mSystemInit);
        // The setup runs once per process, and later calls only log. Location tracking is started
        // here as well as initialized.
        if (!mSystemInit) {
            Context context = getApplicationContext();
            PubDefine.init(context);
            DeviceUtils.init(context);
            NotificationUtils.init(context);
            DBManager.init(context);
            ServiceManager.getInstance().configure(context,
                    getPackageName(),
                    PubDefine.memoryCacheSize,
                    134217728,
                    PubDefine.imageFormat,
                    100);

            LocationManager.getInstance().init(context);
            LocationManager.getInstance().start();
        }
        mSystemInit = true;
    }

    @Override
    public void onCreate() {
        LogUtil2.logTrace("MyApp onCreate>>>>>>>>>com.taldalia.AvatarV_1.1.3.9");
        LogUtil2.logTrace("MyApp onCreate>>>>>>>>>2017-12-21 14:37:49");

        // Set before super.onCreate so getInstance works for code run during the rest of onCreate.
        // It returns null before this point.
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(this);

        super.onCreate();

        ApplicationUtils.initOnCreate(this);
        BaiduWallet.getInstance().initWallet(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil2.logTrace("AppApplication onTerminate>>");
        NotificationUtils.cancelAll();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil2.logError("AppApplication uncaughtException>>" + ex);
        LogUtil2.logStackTrace(ex);
        // The previous default handler is replaced, not kept, so after logging only
        // AddAppUtils.onCrash handles the crash.
        AddAppUtils.onCrash(this);
    }
}
