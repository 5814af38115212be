/*
 * Gives each lifecycle and intent callback it overrides an empty body, so the activity events it
 * receives have no effect. Behaviour can be added to one callback without touching the others.
 */
package com.taldalia.Avatar.lib.hook;

import android.app.Activity;
import android.content.Intent;

import com.lh.magic.client.hook.delegate.ActivityDelegate;

public class ActivityCallbacks implements ActivityDelegate {

    @Override
    public void onActivityPreCreate(Activity activity) {
    }

    @Override
    public void onIntentPrepared(Intent intent) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
