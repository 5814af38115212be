package com.common.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.aw;

import java.util.ArrayList;

/**
 * init() must run before any other method. Until then the list and manager are null.
 */
public class NotificationUtils {
    /**
     * Entries are never removed, even by cancel. With a repeated id, the earliest entry is found
     * first.
     */
    private static ArrayList<NotificationEntry> notifications;
    private static NotificationManager notificationManager;

    public static Context appContext;

    /**
     * Cancels every id ever shown. The entries stay, so later updates can post them again.
     */
    public static void cancelAll() {
        for (NotificationEntry entry : notifications) {
            notificationManager.cancel(entry.id);
        }
    }

    /**
     * Only ids added through showNotification are cancelled.
     */
    public static void cancel(int id) {
        aw.d builder = null;
        for (NotificationEntry entry : notifications) {
            if (entry.id == id) {
                builder = entry.builder;
                break;
            }
        }
        if (builder != null) {
            notificationManager.cancel(id);
        }
    }

    public static void updateProgress(int id, long progress, long maxProgress) {
        aw.d builder = null;
        for (NotificationEntry entry : notifications) {
            if (entry.id == id) {
                builder = entry.builder;
                break;
            }
        }
        if (builder != null) {
            // Percent of maxProgress, e.g. 512 of 2048 gives 25. maxProgress must be non-zero.
            builder.a(100, (int) (progress * 100 / maxProgress), false);
            builder.b(String.format("%s/%s", StringUtils.formatSize(progress),
                    StringUtils.formatSize(maxProgress)));
            notificationManager.notify(id, builder.c());
        }
    }

    /**
     * A null contentIntent keeps the previously set intent.
     */
    public static void updateText(int id, String text, PendingIntent contentIntent) {
        aw.d builder = null;
        for (NotificationEntry entry : notifications) {
            if (entry.id == id) {
                builder = entry.builder;
                break;
            }
        }
        if (builder != null) {
            builder.b(text);
            if (contentIntent != null) {
                builder.a(contentIntent);
            }
            notificationManager.notify(id, builder.c());
        }
    }

    public static void showNotification(int id, String title, String text, String content, PendingIntent intent) {
        final aw.d builder = new aw.d(appContext);
        NotificationEntry entry = new NotificationEntry();
        entry.builder = builder;
        entry.id = id;
        notifications.add(entry);
        builder.e(String.format("%s %s", title, text))
                .a(text)
                .a(android.R.drawable.stat_sys_download);
        if (intent != null) {
            builder.a(intent);
        }
        builder.b(content);
        notificationManager.notify(id, builder.c());
    }

    public static void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new ArrayList<>();
    }

    static class NotificationEntry {
        int id;
        aw.d builder;
    }
}
