/*
 * Periodic job, scheduled by WidgetThree, that redraws every placed WidgetThree instance. doWork
 * fetches the ids the widget host holds for that provider and passes the manager to
 * ThreeUserWidget once. For each id, it sets that id as current and then has ThreeUserWidget
 * update it.
 */
package com.dortetix.vaidikavignanam;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.widget.ThreeUserWidget;

public final class WidgetThreeWorker extends Worker {
    public WidgetThreeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, WidgetThree.class);
        // No placed instances gives an empty array, so nothing is drawn and the run still returns
        // success.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
        ThreeUserWidget.setAppWidgetManager(appWidgetManager);
        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            ThreeUserWidget.setWidgetId(appWidgetId);
            ThreeUserWidget.updateWidget(context, appWidgetManager, appWidgetId);
        }
        return Result.success();
    }
}
