/*
 * Fills home-screen widgets with one app each from AppConfig's app list, pairing widgets and apps
 * by position. For each pair, it draws the app's icon and label into a RemoteViews layout. It also
 * makes the icon open the app through a launch intent from ShortcutUtils. Widgets past the end of
 * the list are left untouched.
 */
package com.taldalia.Avatar.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.lib.utils.ShortcutUtils;

import java.util.ArrayList;

public class WidgetAppProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        Log.d("DEBUG_TAG", "WidgetAppProvider onUpdate>>>");

        // Bind one app to each widget, as far as the app list goes.
        ArrayList<ApkItem> apkItems = AppConfig.getApkList();
        final int itemsSize = apkItems == null ? 0 : apkItems.size();
        // Example: 3 widget ids and 2 apps give L = 2, so the third widget keeps its old contents;
        // a null list gives 0 and nothing is updated.
        final int L = Math.min(N, itemsSize);

        for (int i = 0; i < L; i++) {

            int appWidgetId = appWidgetIds[i];
            ApkItem apk = apkItems.get(i);

            Intent launchIntent = ShortcutUtils.createLaunchIntent(context, apk);
            // The widget id serves as the request code, so each widget gets its own PendingIntent
            // instead of sharing one whose extras would be overwritten.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, 0);


            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_app);
            // RemoteViews needs a Bitmap here, so the icon drawable is converted first.
            Bitmap bitmap = ShortcutUtils.drawableToBitmap(context, apk.getIconDrawable(context), false);
            updateViews.setImageViewBitmap(R.id.appIcon, bitmap);
            updateViews.setTextViewText(R.id.appName, apk.mLabel);
            updateViews.setOnClickPendingIntent(R.id.appIcon, pendingIntent);

            Log.d("DEBUG_TAG", "WidgetAppProvider onUpdate updateAppWidget>>>");

            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }

    }
}
