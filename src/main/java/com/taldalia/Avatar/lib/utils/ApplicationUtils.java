/*
 * Connects the app to LibCore in two steps. initLibCore hands the base context to LibCore.
 * initOnCreate registers an Initializer with three callbacks, one per process kind. In a virtual
 * process it installs component, phone-info and task-description delegates. In a server process it
 * installs a ServerDelegate and adds seven fixed package names as visible packages. The
 * main-process callback only logs, and neither method keeps any state of its own.
 */
package com.taldalia.Avatar.lib.utils;

import android.content.Context;

import com.lh.magic.client.core.LibCore;
import com.taldalia.Avatar.lib.hook.ActivityCallbacks;
import com.taldalia.Avatar.lib.hook.ServerDelegate;
import com.taldalia.Avatar.lib.hook.StringHook;
import com.taldalia.Avatar.lib.hook.TaskDescriptionHook;

import demo.example.com.libex.log.LogUtil2;

public class ApplicationUtils {

    public static void initLibCore(Context context) {
        LogUtil2.logTrace("ApplicationUtils attachBaseContext>>>>>>>>>");
        try {
            // Any Throwable from attachBaseContext is printed and swallowed, so startup goes on
            // even if attaching fails.
            LibCore.get().attachBaseContext(context);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void initOnCreate(Context context) {
        LogUtil2.logTrace("ApplicationUtils initOnCreate>>>>>>>>>");
        LibCore libCore = LibCore.get();
        // Unlike initLibCore, nothing here is caught, so an exception from initialize reaches the
        // caller.
        libCore.initialize(new LibCore.Initializer() {
            @Override
            public void onMainProcess() {
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize onMainProcess>>>>>>>>>");
            }

            @Override
            public void onVirtualProcess() {
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize onVirtualProcess>>>>>>>>>");
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize setComponentDelegate>>>>>>>>>");
                libCore.setComponentDelegate(new ActivityCallbacks());
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize setPhoneInfoDelegate>>>>>>>>>");
                libCore.setPhoneInfoDelegate(new StringHook());
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize setTaskDescriptionDelegate>>>>>>>>>");
                libCore.setTaskDescriptionDelegate(new TaskDescriptionHook());
            }

            @Override
            public void onServerProcess() {
                LogUtil2.logTrace("ApplicationUtils initOnCreate initialize onServerProcess>>>>>>>>>");
                // context is the initOnCreate argument captured by the anonymous Initializer, so
                // it must stay effectively final.
                libCore.setServerDelegate(new ServerDelegate(context));
                // Each call adds one package name to LibCore's visible set; how repeated names
                // from a second initOnCreate call are handled is up to LibCore.
                libCore.addVisiblePackage("com.tencent.mobileqq");
                libCore.addVisiblePackage("com.tencent.mobileqqi");
                libCore.addVisiblePackage("com.tencent.minihd.qq");
                libCore.addVisiblePackage("com.tencent.qqlite");
                libCore.addVisiblePackage("com.facebook.katana");
                libCore.addVisiblePackage("com.whatsapp");
                libCore.addVisiblePackage("com.tencent.mm");
            }
        });
    }
}
