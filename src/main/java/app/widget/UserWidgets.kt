/*
 * Seven identical holders, one per widget kind, keep the last manager and id in process-wide
 * static fields. Provider, worker and drawing code all read and write those same fields. Every
 * updateWidget ends in refresh(context), which redraws every kind whose two fields are both set.
 * WidgetHost.start clears the fields by reflection through the companions' setAppWidgetManager and
 * setWidgetId, so renaming a property or changing its type breaks that reset.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context

// What each widget kind's provider and worker hand to WidgetUpdater.kt: the manager and the id that
// its updateWidgetN draws into, null until set. updateWidget runs refresh, which draws every kind
// that has both.

class OneUserWidget {
    companion object {
        /**
         * Null until a provider or worker stores the manager; a kind with null here is skipped by
         * refresh.
         */
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        /**
         * Int? rather than Int, so on the JVM the setter takes java.lang.Integer, which WidgetHost
         * looks up as Int::class.javaObjectType.
         */
        @JvmStatic var widgetId: Int? = null
        /**
         * Delegates to refresh with the context alone, so what it draws depends on the stored
         * fields.
         */
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

/**
 * Same shape as OneUserWidget, for the second widget kind; the five classes that follow repeat it.
 */
class TwoUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

class ThreeUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

class FourUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

class FiveUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

class SixUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}

class SevenUserWidget {
    companion object {
        @JvmStatic var appWidgetManager: AppWidgetManager? = null
        @JvmStatic var widgetId: Int? = null
        @JvmStatic fun updateWidget(context: Context, manager: AppWidgetManager, id: Int) = refresh(context)
    }
}
