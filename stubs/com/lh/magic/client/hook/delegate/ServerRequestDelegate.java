// Stand-in for the virtual-app engine (com.lh.magic), which is not available: requests from inside a copy that the
// engine's server process hands to the app (install or uninstall an APK).
package com.lh.magic.client.hook.delegate;

public interface ServerRequestDelegate {
    void onRequestInstall(String apkPath);

    void onRequestUninstall(String pkg);
}
