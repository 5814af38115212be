// Stand-in for the virtual-app engine (com.lh.magic), which is not available: changes the recent-task label of a copy.
package com.lh.magic.client.hook.delegate;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {
    ActivityManager.TaskDescription prefixTaskLabel(ActivityManager.TaskDescription description);
}
