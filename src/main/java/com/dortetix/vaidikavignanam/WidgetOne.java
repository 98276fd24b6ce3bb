/*
 * Home-screen widget provider for the widget_one layout. When its first instance is placed, it
 * schedules a unique periodic WidgetOneWorker job. Each update pass sets the click action and
 * passes every widget id to OneUserWidget to fill in. When the last instance is removed, it
 * reports widget 1 through WidgetUpdater, and taps arrive here as a widget_click broadcast that
 * opens the app's launch activity.
 */
package com.dortetix.vaidikavignanam;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import app.widget.WidgetUpdater;
import app.widget.OneUserWidget;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public final class WidgetOne extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WidgetOneWorker.class, 15L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // KEEP leaves an already enqueued WidgetOneWork in place, so enabling again does not
        // restart the 15-minute period; each run waits for a network connection.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("WidgetOneWork", ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs once the last instance of this provider is removed, and passes widget number 1 with
        // false to WidgetUpdater.
        WidgetUpdater.updateUserDataForWidget(context, 1, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first so standard widget broadcasts still reach onUpdate, onEnabled
        // and onDisabled.
        super.onReceive(context, intent);
        if ("widget_click".equals(intent.getAction())) {
            Intent launchIntent = null;
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    launchIntent = packageManager.getLaunchIntentForPackage("com.dortetix.vaidikavignanam");
                }
            }

            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the tap then does nothing.
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The manager and then each id are stored on OneUserWidget before updateWidget runs, in
        // the same order that WidgetOneWorker uses.
        OneUserWidget.setAppWidgetManager(appWidgetManager);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one);
        // Request code 0 and an equal intent are used for every id, so all instances share one
        // PendingIntent, and FLAG_IMMUTABLE stops its sender from altering it.
        Intent intent = new Intent(context, WidgetOne.class);
        intent.setAction("widget_click");
        // The click comes back to this same provider's onReceive.
        views.setOnClickPendingIntent(R.id.widgetOne, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // A single RemoteViews holding only the click handler is pushed to all ids at once, and
        // OneUserWidget.updateWidget is then called for each id.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        for (int appWidgetId : appWidgetIds) {
            // The id is set just before each update so the stored value names the widget being
            // updated.
            OneUserWidget.setWidgetId(appWidgetId);
            OneUserWidget.updateWidget(context, appWidgetManager, appWidgetId);
        }

    }
}
