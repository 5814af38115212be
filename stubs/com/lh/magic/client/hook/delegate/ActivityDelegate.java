// Stand-in for the virtual-app engine (com.lh.magic), which is not available: lifecycle hooks of activities inside a copy.
package com.lh.magic.client.hook.delegate;

import android.app.Activity;
import android.content.Intent;

public interface ActivityDelegate {
    void onActivityPreCreate(Activity activity);

    void onIntentPrepared(Intent intent);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveState(Activity activity);

    void onActivityDestroyed(Activity activity);
}
