/*
 * Answers the engine's install and uninstall requests. An install is passed straight to
 * LibCore.installPackage with the value 4, and either request ends with a toast posted to the main
 * thread. The Handler is bound to the main looper, so the request methods may be called from any
 * thread.
 */
package com.taldalia.Avatar.lib.hook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lh.magic.client.core.LibCore;
import com.lh.magic.client.hook.delegate.ServerRequestDelegate;
import com.lh.magic.remote.InstallResult;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.toast.GmToast;

/**
 * Handles requests that a copy sends to the engine's server process: an APK to install is
 * installed (updating a held package), an uninstall is only reported, since copies are deleted
 * from the app's own list. Both tell the user with a toast.
 */
public class ServerDelegate implements ServerRequestDelegate {
    private final Context context;
    /**
     * Bound to the main looper so toasts always show on the UI thread, whatever thread delivers
     * the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ServerDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String apkPath) {
        // The result comes back from this call, so the install has finished before the toast is
        // posted.
        InstallResult result = LibCore.get().installPackage(apkPath, 4);
        // When the result has no package name, the APK path names it in the message.
        String name = result.packageName != null ? result.packageName : apkPath;
        toast(context.getString(result.isSuccess ? R.string.request_install_ok : R.string.request_install_failed, name));
    }

    @Override
    public void onRequestUninstall(String pkg) {
        toast(context.getString(R.string.request_uninstall, pkg));
    }

    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GmToast.showToast(context, text);
            }
        });
    }
}
