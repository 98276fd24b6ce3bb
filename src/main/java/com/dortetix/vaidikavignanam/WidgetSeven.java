/*
 * Widget provider that links the widget's lifecycle to a periodic background refresh and to
 * SevenUserWidget for drawing. When the first instance is added, onEnabled schedules
 * WidgetSevenWorker. When an update is requested, onUpdate attaches a click broadcast and then
 * redraws each instance through SevenUserWidget, in the same order the worker uses. When the last
 * instance goes, onDisabled reports widget 7 as off to WidgetUpdater. onReceive opens the app's
 * launcher activity on a widget_click action.
 */
package com.dortetix.vaidikavignanam;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.widget.SevenUserWidget;
import app.widget.WidgetUpdater;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of App Widget functionality.
 */
public final class WidgetSeven extends AppWidgetProvider {

    @Override
    public void onEnabled(@NonNull Context context) {
        //Schedule WorkManager
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // 15 minutes is the shortest period WorkManager accepts for periodic work, and the
        // CONNECTED constraint delays each run until a network is available.
        PeriodicWorkRequest periodicWidgetSevenData = new PeriodicWorkRequest.Builder(
                WidgetSevenWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // With a unique name and KEEP, a repeated onEnabled leaves an already scheduled
        // WidgetSevenWork and its timing untouched.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "WidgetSevenWork",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWidgetSevenData
        );
    }

    @Override
    public void onDisabled(@NonNull Context context) {
        // Runs after the last instance of this provider is removed; 7 is the number this widget is
        // known by in WidgetUpdater, and false is passed with it.
        WidgetUpdater.updateUserDataForWidget(context, 7, false);
    }

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        // The base call routes the standard widget broadcasts to onEnabled, onUpdate and
        // onDisabled; only the custom action is handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("widget_click".equals(action)) {
            Intent launchIntent = null;
            // context carries no non-null annotation, so a null context or package manager leaves
            // launchIntent null and the click is ignored.
            PackageManager packageManager = context != null ? context.getPackageManager() : null;
            if (packageManager != null) {
                launchIntent = packageManager.getLaunchIntentForPackage("com.dortetix.vaidikavignanam");
            }
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onUpdate(@NonNull Context context, AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        // The manager is set once before any per-id call, matching the order used in
        // WidgetSevenWorker.
        SevenUserWidget.setAppWidgetManager(appWidgetManager);
        // Create a click intent to open the app
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_seven);
        // The broadcast goes to the WidgetOne receiver with the widget_click action; request code
        // 0 and FLAG_IMMUTABLE yield a PendingIntent whose intent cannot be altered when sent.
        Intent clickIntent = new Intent(context, WidgetOne.class);
        clickIntent.setAction("widget_click");
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
                context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.widgetSeven, clickPendingIntent);
        // The one RemoteViews is applied to all ids at once, before the per-id redraw below.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // The id is set right before each update, so with ids {4, 9} it is 4 during the first
            // updateWidget and 9 during the second.
            SevenUserWidget.setWidgetId(appWidgetId);
            SevenUserWidget.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
