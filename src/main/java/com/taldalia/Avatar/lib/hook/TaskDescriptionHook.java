package com.taldalia.Avatar.lib.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager.TaskDescription;
import android.os.Build;

import com.lh.magic.client.hook.delegate.TaskDescriptionDelegate;
import com.lh.magic.os.VirtualUserManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionHook implements TaskDescriptionDelegate {
    @Override
    public TaskDescription prefixTaskLabel(TaskDescription description) {
        // The prefix is the virtual user name in brackets, e.g. user name "2" gives "[2] Chat".
        String label = "[" + VirtualUserManager.get().getUserName() + "] ";
        String originLabel = description.getLabel();
        // An already-prefixed label is returned as is, so repeated calls do not stack prefixes. A
        // description with no label is returned as is too, so the task keeps the app's own label.
        if (originLabel == null || originLabel.startsWith(label)) {
            return description;
        }
        return new TaskDescription(label + description.getLabel(), description.getIcon(), description
                .getPrimaryColor());
    }
}
