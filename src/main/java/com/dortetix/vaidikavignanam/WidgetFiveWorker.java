/*
 * Periodic job scheduled by WidgetFive.onEnabled. It finds every placed WidgetFive instance and
 * refreshes each through FiveUserWidget, using the same set-manager, set-id and update sequence
 * that onUpdate uses.
 */
package com.dortetix.vaidikavignanam;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.widget.FiveUserWidget;

public final class WidgetFiveWorker extends Worker {
    public WidgetFiveWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context applicationContext = this.getApplicationContext();
        Context context = applicationContext;
        android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
        // Ids are found by the provider's component name; when none are placed the array is empty
        // and the loop does nothing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetFive.class));
        FiveUserWidget.setAppWidgetManager(appWidgetManager);
        int index = 0;

        for(int count = appWidgetIds.length; index < count; ++index) {
            int id = appWidgetIds[index];
            FiveUserWidget.setWidgetId(id);
            FiveUserWidget.updateWidget(context, appWidgetManager, id);
        }

        // Success is returned whatever updateWidget did, so WorkManager waits for the next period
        // instead of retrying.
        Result result = Result.success();
        return result;
    }
}
