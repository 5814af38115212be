/*
 * Keeps a list of id-and-builder pairs for the notifications posted by showNotification. Later
 * calls change a notification's progress or text by reposting its stored builder under the same
 * id. init must run before any other call, because it sets the context and NotificationManager
 * they use. Entries are only added: cancel and cancelAll take notifications off the screen but
 * keep their entries, so a cancelled id can still be updated and reposted. Showing the same id
 * twice adds a second entry, and lookups use the first one found.
 */
package com.common.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class NotificationUtils {
    private static ArrayList<NotificationEntry> notifications = new ArrayList<>();
    private static NotificationManager notificationManager;

    public static Context appContext;

    public static void cancelAll() {
        for (NotificationEntry entry : notifications) {
            notificationManager.cancel(entry.id);
        }
    }

    /**
     * Cancels only ids that showNotification has posted; an unknown id is ignored.
     */
    public static void cancel(int id) {
        NotificationCompat.Builder builder = null;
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

    /**
     * Shows progress on a scale of 100, with the sizes as text; for example, 512 of 2048 gives
     * 512*100/2048 = 25 and the text "512B/2KB".
     */
    public static void updateProgress(int id, long progress, long maxProgress) {
        NotificationCompat.Builder builder = null;
        for (NotificationEntry entry : notifications) {
            if (entry.id == id) {
                builder = entry.builder;
                break;
            }
        }
        if (builder != null) {
            builder.setProgress(100, (int) (progress * 100 / maxProgress), false);
            builder.setContentText(String.format("%s/%s", StringUtils.formatSize(progress),
                    StringUtils.formatSize(maxProgress)));
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * A null contentIntent keeps the tap action already set on the builder.
     */
    public static void updateText(int id, String text, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = null;
        for (NotificationEntry entry : notifications) {
            if (entry.id == id) {
                builder = entry.builder;
                break;
            }
        }
        if (builder != null) {
            builder.setContentText(text);
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * The text argument becomes the notification's title and content becomes its body, while the
     * ticker joins title and text.
     */
    public static void showNotification(int id, String title, String text, String content, PendingIntent intent) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        NotificationEntry entry = new NotificationEntry();
        entry.builder = builder;
        entry.id = id;
        notifications.add(entry);
        builder.setTicker(String.format("%s %s", title, text))
                .setContentTitle(text)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        builder.setContentText(content);
        notificationManager.notify(id, builder.build());
    }

    public static void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replacing the list drops earlier entries, so ids posted before this call can no longer
        // be updated or cancelled through this class.
        notifications = new ArrayList<>();
    }

    /**
     * Notification of a foreground service that downloads; startForeground refuses an empty one.
     */
    public static Notification buildServiceNotification(Context context) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("下载")
                .build();
    }

    /**
     * Links a posted id to the builder that made it, so an update keeps that notification's title,
     * icon and intent.
     */
    static class NotificationEntry {
        int id;
        NotificationCompat.Builder builder;
    }
}
