// Stand-in for the virtual-app engine (com.lh.magic), which is not available: starts a copy's activities and says
// whether a copy is running. It cannot run a second instance, so it opens the host-installed app.
package com.lh.magic.client.manager;

import android.content.Intent;

import com.lh.magic.client.core.LibCore;

public class ActivityManagerClient {
    private static final ActivityManagerClient INSTANCE = new ActivityManagerClient();
    private final Service service = new Service();

    public static class Service {
        public boolean isAppRunning(String pkg, int userId) {
            return LibCore.get().isCopyRunning(pkg, userId);
        }
    }

    public static ActivityManagerClient get() {
        return INSTANCE;
    }

    public Service getService() {
        return service;
    }

    /** 0 when started, -1 when the intent is null, the user has no copy, or the start failed. */
    public int startActivity(Intent intent, int userId) {
        return LibCore.get().launchCopy(intent, userId);
    }
}
