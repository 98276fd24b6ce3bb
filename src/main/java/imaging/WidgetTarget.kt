package imaging

import android.content.Context
import android.widget.RemoteViews
import com.bumptech.glide.request.target.AppWidgetTarget

/** Glide's AppWidgetTarget, taking the widget ids as an IntArray. */
class WidgetTarget(context: Context, viewId: Int, remoteViews: RemoteViews, widgetIds: IntArray) :
    AppWidgetTarget(context, viewId, remoteViews, *widgetIds)
