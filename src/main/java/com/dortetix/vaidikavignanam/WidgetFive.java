/*
 * Home-screen widget provider for the widget_five layout. When its first instance is placed, it
 * schedules a unique periodic WidgetFiveWorker job. Each update pass sets the click action and
 * passes every widget id to FiveUserWidget to fill in. When the last instance is removed, it
 * reports widget 5 through WidgetUpdater, and its onReceive opens the app's launch activity on a
 * widget_click broadcast.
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
import app.widget.FiveUserWidget;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public final class WidgetFive extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WidgetFiveWorker.class, 15L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // KEEP leaves an already enqueued WidgetFiveWork in place, so enabling again does not
        // restart the 15-minute period; each run waits for a network connection.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("WidgetFiveWork", ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs once the last instance of this provider is removed, and passes widget number 5 with
        // false to WidgetUpdater.
        WidgetUpdater.updateUserDataForWidget(context, 5, false);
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
        // The manager and then each id are stored on FiveUserWidget before updateWidget runs, in
        // the same order that WidgetFiveWorker uses.
        FiveUserWidget.setAppWidgetManager(appWidgetManager);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_five);
        // The click broadcast is addressed to WidgetOne, so it is WidgetOne.onReceive that handles
        // taps on this widget.
        Intent intent = new Intent(context, WidgetOne.class);
        intent.setAction("widget_click");
        // Request code 0 is the same for every widget id.
        views.setOnClickPendingIntent(R.id.widgetFive, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // A single RemoteViews holding only the click handler is pushed to all ids at once, and
        // FiveUserWidget.updateWidget is then called for each id.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        for (int appWidgetId : appWidgetIds) {
            // The id is set just before each update so the stored value names the widget being
            // updated.
            FiveUserWidget.setWidgetId(appWidgetId);
            FiveUserWidget.updateWidget(context, appWidgetManager, appWidgetId);
        }

    }
}
