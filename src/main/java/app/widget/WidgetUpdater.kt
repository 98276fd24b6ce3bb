/*
 * Keeps seven home-screen widgets in step with one panchangam response. refresh compares today's
 * date and the chosen language and city with the parameters of the last fetch, which it restores
 * from the "MyPref" shared preferences. It then either starts a new fetch or redraws from the
 * response it already holds. The file-level vars are the state these calls share, and the fetching
 * flag stops a second request from starting while one is open. Each updateWidget function builds a
 * fresh RemoteViews for one layout, fills it from the response and pushes it through the manager
 * and id held by that widget's holder object. updateUserDataForWidget separately reports one
 * widget's enabled state to the user API and records it under its own key once the server accepts
 * it.
 */
@file:JvmName("WidgetUpdater")

package app.widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.AppWidgetTarget
import com.dortetix.vaidikavignanam.PanchangamResponse
import com.dortetix.vaidikavignanam.R
import com.dortetix.vaidikavignanam.UserApiResponse
import com.dortetix.vaidikavignanam.UserDataBody
import com.dortetix.vaidikavignanam.WidgetOne
import com.google.gson.Gson
import core.AppContextHolder
import prefs.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// Parameters and result of the last successful fetch, restored from "MyPref" on refresh.
var currentDate: String = "2024-04-17"
/**
 * The language and city defaults match the preference defaults read in refresh. So with no stored
 * language, no stored city and no cache, only a change of date can make refresh start a fetch.
 */
var currentLanguage: String = "devanagari"
var currentCity: String = "4337"
/**
 * Set to true when refresh starts a request and back to false in that request's callback. It is
 * not persisted, so every new process starts with it false.
 */
var fetching = false
/**
 * The response drawn when nothing newer is held. refresh replaces it with the cached JSON when
 * that key exists, and with each accepted API response.
 */
var panchangam: PanchangamResponse = PanchangamSample.response

// Fetches a new panchangam when date, language or city changed and no request is running;
// otherwise redraws the widgets from the cached response.
fun refresh(context: Context) {
    // The requested language and city come from the app preferences and use the same defaults as
    // the file-level vars, so a missing preference compares equal to an unset cache.
    val appPreferences = AppPreferences.store.get(context)
    val language = appPreferences.getString("AppLanguage", "devanagari") ?: "devanagari"
    val city = appPreferences.getString("city", "4337") ?: "4337"
    // Formatted as yyyy-MM-dd, the same form stored under current_date, so a plain string
    // comparison below detects that a new day has begun.
    val todayDateString =
        LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    // "MyPref" holds the parameters and JSON of the last accepted fetch, written by the success
    // callback below.
    val sharedPreferences =
        AppContextHolder.appContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
    val jsonConverter = Gson()
    val cachedDate = sharedPreferences.getString("current_date", null)
    val cachedLanguage = sharedPreferences.getString("current_language", null)
    val cachedCity = sharedPreferences.getString("current_city", null)
    val cachedResponse = sharedPreferences.getString("current_response", null)
    // Each cached value overrides the in-memory one only when its key is present. A missing key
    // leaves the default, or the value set by an earlier callback in this process.
    if (cachedDate != null) {
        currentDate = cachedDate
    }

    if (cachedLanguage != null) {
        currentLanguage = cachedLanguage
    }

    if (cachedCity != null) {
        currentCity = cachedCity
    }

    // The full response is stored as Gson JSON and rebuilt on every call, so whenever the key
    // exists, panchangam matches the last persisted fetch rather than the built-in sample.
    if (cachedResponse != null) {
        panchangam = jsonConverter.fromJson(cachedResponse, PanchangamResponse::class.java)
    }
    // Any single difference starts a fetch. For example, if only the day has rolled over since the
    // last stored fetch, the dates differ and a request goes out even though language and city
    // still match.
    if (todayDateString != currentDate || language != currentLanguage || city != currentCity) {
        // While a request is open, this redraws from the held response instead of starting a
        // second request. The open request redraws again if it succeeds.
        if (fetching) {
            updateAllWidgets(context, panchangam)
            return
        }
        // The flag is set before the call, so a refresh arriving before the callback runs sees it
        // and does not send a second request.
        fetching = true
        PanchangamClient.fetchPanchangam(todayDateString,
            language,
            city,
            object : Callback<PanchangamResponse> {
                override fun onFailure(
                    call: Call<PanchangamResponse>, t: Throwable
                ) {
                    // Clearing the flag lets a later refresh try again. The widgets keep the older
                    // response and the current_* values stay as they were, so the next refresh
                    // sees the same mismatch and fetches again.
                    fetching = false
                    updateAllWidgets(context, panchangam)
                    Log.e("TAG", "API call failed: ${t.message}")
                }

                override fun onResponse(
                    call: Call<PanchangamResponse>, response: Response<PanchangamResponse>
                ) {
                    // The flag is cleared for every response, including HTTP errors and bodies
                    // whose success flag is not true.
                    fetching = false
                    val apiResponse = response.body()
                    // A null body, or a success value that is false or null, leaves the state, the
                    // cache and the widgets untouched. The next refresh then still sees the
                    // mismatch and retries.
                    if (apiResponse != null && apiResponse.success == true) {
                        // The stored parameters are the values captured when this refresh ran, so
                        // they describe exactly the request this response answers, even if
                        // preferences changed meanwhile.
                        currentDate = todayDateString
                        currentLanguage = language
                        currentCity = city
                        panchangam = apiResponse
                        val editor = sharedPreferences.edit()


                        // The response is serialised with the same Gson instance that refresh uses
                        // to read it back, so the JSON round-trips into PanchangamResponse.
                        val responseStr = jsonConverter.toJson(apiResponse)

                        editor.putString("current_date", todayDateString)
                        editor.putString("current_language", language)
                        editor.putString("current_city", city)
                        editor.putString("current_response", responseStr)
                        // commit writes synchronously, so all four keys are on disk before the
                        // widgets are redrawn. The next refresh reads them back and finds no
                        // mismatch.
                        editor.commit()

                        // This draws from apiResponse, the same object just stored in panchangam,
                        // so later redraws without a fetch show identical content.
                        updateAllWidgets(context, apiResponse)
                    }
                }
            })
    } else {
        // Nothing has changed since the last accepted fetch, so the held response is redrawn
        // without a network call.
        updateAllWidgets(context, panchangam)
    }
}

/**
 * Passes the same response to all seven updaters in a fixed order. Each one returns at once when
 * its widget has no manager or id, so widgets that are not placed are skipped.
 */
fun updateAllWidgets(context: Context, panchangam: PanchangamResponse) {
    updateWidgetOne(context, panchangam)
    updateWidgetTwo(context, panchangam)
    updateWidgetThree(context, panchangam)
    updateWidgetFour(context, panchangam)
    updateWidgetFive(context, panchangam)
    updateWidgetSix(context, panchangam)
    updateWidgetSeven(context, panchangam)
}

/**
 * The click that each provider's onUpdate binds: a "widget_click" broadcast to WidgetOne, which opens
 * the app. Every full update below binds it again, as the launcher rebuilds a widget from the last
 * full update alone.
 */
fun widgetClick(context: Context): PendingIntent = PendingIntent.getBroadcast(
    context, 0, Intent(context, WidgetOne::class.java).setAction("widget_click"), PendingIntent.FLAG_IMMUTABLE
)

/**
 * Draws widget_one: either a sign-up prompt or the body depending on login type, then the moon and
 * paksha images, the response's date as day, short English month and uppercase weekday, and four
 * short panchanga lines.
 */
fun updateWidgetOne(context: Context, panchangam: PanchangamResponse) {

    // The manager and id are set outside this file. Until both exist there is no widget instance
    // to draw, so no views are built. Only the single id held by OneUserWidget is updated.
    if (OneUserWidget.appWidgetManager == null || OneUserWidget.widgetId == null) return
    val packageName = context.packageName


    val views = RemoteViews(packageName, R.layout.widget_one)
    views.setOnClickPendingIntent(R.id.widgetOne, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)


    // An empty or guest login type shows the sign-up text and hides the body; any other value does
    // the reverse. INVISIBLE keeps the hidden view's space in the layout, so the two views can
    // overlap in place.
    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetOneBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetOneBody, View.VISIBLE)
    }

    // Glide delivers the bitmap to this target later, and the target pushes these views to the
    // given widget id itself once the image is ready.
    val target = AppWidgetTarget(
        context, R.id.moonImage, views, OneUserWidget.widgetId!!
    )


    // The catch only covers exceptions thrown while the request is being set up. A load that fails
    // afterwards is reported to the target by Glide, not here, so the drawable fallback applies
    // only to the synchronous case.
    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    // pakshImage is used directly as a drawable resource id, so the response must carry an id that
    // exists in this app's resources.
    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    // The response date is parsed with the default locale and time zone, then formatted three
    // ways. A day of 5 shows as 5 in the date view, with no leading zero.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    val formattedDate = SimpleDateFormat("d").format(date)
    // Month and weekday use English names whatever the device locale. Upper-casing with
    // Locale.ROOT keeps the result free of locale-specific case rules.
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    views.setTextViewText(R.id.month, formattedMonth)
    views.setTextViewText(R.id.weekday, formattedWeekday.uppercase(Locale.ROOT))

    views.setTextViewText(R.id.line1, panchangam.panchangam.results.widgetsData.shortPanchangaData.line1)
    views.setTextViewText(R.id.line2, panchangam.panchangam.results.widgetsData.shortPanchangaData.line2)
    views.setTextViewText(R.id.line3, panchangam.panchangam.results.widgetsData.shortPanchangaData.line3)
    views.setTextViewText(R.id.line4, panchangam.panchangam.results.widgetsData.shortPanchangaData.line4)


    // This full update replaces the widget's previous views. The moon bitmap may arrive after it
    // through the Glide target, which then updates the same widget id again.
    OneUserWidget.appWidgetManager?.updateAppWidget(
        OneUserWidget.widgetId!!, views
    )


}

/**
 * Draws widget_two with the same header as widget one, followed by up to three upcoming festivals
 * in place of panchanga lines.
 */
fun updateWidgetTwo(context: Context, panchangam: PanchangamResponse) {
    // This function returns without building anything until TwoUserWidget has both a manager and
    // an id.
    if (TwoUserWidget.appWidgetManager == null || TwoUserWidget.widgetId == null) return
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.widget_two)
    views.setOnClickPendingIntent(R.id.widgetTwo, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)

    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetTwoBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetTwoBody, View.VISIBLE)
    }

    val target = AppWidgetTarget(
        context, R.id.moonImage, views, TwoUserWidget.widgetId!!
    )

    // As in widget one, the resource fallback only replaces the moon image when starting the Glide
    // request throws.
    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    val formattedDate = SimpleDateFormat("d").format(date)
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    views.setTextViewText(R.id.month, formattedMonth)
    views.setTextViewText(R.id.weekday, formattedWeekday.uppercase(Locale.ROOT))


    // Today and yesterday are formatted as day and short month in the default locale, the same
    // pattern and locale used for festival dates below. Equal strings therefore mean the same day
    // and month; the year is not compared.
    val currentDate = LocalDate.now()
    val yesterday = currentDate.minusDays(1)
    val todayFormatter = DateTimeFormatter.ofPattern("d MMM")
    val todayDate = currentDate.format(todayFormatter)
    val yesterdayDate = yesterday.format(todayFormatter)

    // Slots fill from the start of upcomingFestivals. With two entries, festival1 and festival2
    // show and festival3 is hidden; with none, all three are hidden. Entries beyond the third are
    // never shown.
    if (panchangam.panchangam.results.upcomingFestivals.isNotEmpty()) {
        views.setViewVisibility(R.id.festival1, View.VISIBLE)
        val festival1 = panchangam.panchangam.results.upcomingFestivals[0]
        views.setTextViewText(R.id.fastName1, festival1.catName)
        // Each festival date is parsed with the same yyyy-MM-dd format as the response date.
        val date2 = dateFormat.parse(festival1.date)
        views.setViewVisibility(R.id.fastDate1, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        // A festival falling on today's day and month reads Today, one on yesterday's reads
        // Yesterday, and any other shows its day and short month, for example 5 followed by the
        // month abbreviation.
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate1, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate1, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate1, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival1, View.INVISIBLE)
    }

    // The second slot needs at least two entries, so index 1 is only read when it exists.
    if (panchangam.panchangam.results.upcomingFestivals.size > 1) {
        views.setViewVisibility(R.id.festival2, View.VISIBLE)
        val festival2 = panchangam.panchangam.results.upcomingFestivals[1]
        views.setTextViewText(R.id.fastName2, festival2.catName)
        val date2 = dateFormat.parse(festival2.date)
        views.setViewVisibility(R.id.fastDate2, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate2, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate2, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate2, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival2, View.INVISIBLE)
    }

    // The third slot needs at least three entries before index 2 is read.
    if (panchangam.panchangam.results.upcomingFestivals.size > 2) {
        views.setViewVisibility(R.id.festival3, View.VISIBLE)
        val festival3 = panchangam.panchangam.results.upcomingFestivals[2]
        views.setTextViewText(R.id.fastName3, festival3.catName)
        val date2 = dateFormat.parse(festival3.date)
        views.setViewVisibility(R.id.fastDate3, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate3, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate3, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate3, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival3, View.INVISIBLE)
    }


    // The festival slots are set on the same RemoteViews as the header, so one update carries
    // both.
    TwoUserWidget.appWidgetManager?.updateAppWidget(
        TwoUserWidget.widgetId!!, views
    )


}

/**
 * Draws widget_three: the shared header, followed by the full sankalpam text, with no panchanga
 * lines and no festivals.
 */
fun updateWidgetThree(context: Context, panchangam: PanchangamResponse) {
    // This function returns early until ThreeUserWidget has both a manager and an id.
    if (ThreeUserWidget.appWidgetManager == null || ThreeUserWidget.widgetId == null) return
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.widget_three)
    views.setOnClickPendingIntent(R.id.widgetThree, widgetClick(context))

    val appPreferences = AppPreferences.store.get(context)


    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetThreeBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetThreeBody, View.VISIBLE)
    }


    val target = AppWidgetTarget(
        context, R.id.moonImage, views, ThreeUserWidget.widgetId!!
    )

    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    val formattedDate = SimpleDateFormat("d").format(date)
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    views.setTextViewText(R.id.month, formattedMonth)
    views.setTextViewText(R.id.weekday, formattedWeekday.uppercase(Locale.ROOT))

    // sankalpamFull is set as one text value; any wrapping or truncation is left to the layout's
    // text view.
    views.setTextViewText(
        R.id.sankalpam, panchangam.panchangam.results.widgetsData.sankalpamFull
    )


    ThreeUserWidget.appWidgetManager?.updateAppWidget(
        ThreeUserWidget.widgetId!!, views
    )

}

/**
 * Draws widget_four: a header with a two-digit day, the panchanga title, the city, the first two
 * long panchanga lines, and the same three festival slots as widget two.
 */
fun updateWidgetFour(context: Context, panchangam: PanchangamResponse) {

    if (FourUserWidget.appWidgetManager == null || FourUserWidget.widgetId == null) return
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.widget_four)
    views.setOnClickPendingIntent(R.id.widgetFour, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)


    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetFourBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetFourBody, View.VISIBLE)
    }


    val target = AppWidgetTarget(
        context, R.id.moonImage, views, FourUserWidget.widgetId!!
    )

    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    // dd pads the day to two digits, so day 5 shows as 05, as in widget five; the other widgets
    // use d and show 5.
    val formattedDate = SimpleDateFormat("dd").format(date)
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    views.setTextViewText(R.id.month, formattedMonth)
    views.setTextViewText(R.id.weekday, formattedWeekday.uppercase(Locale.ROOT))
    views.setTextViewText(
        R.id.title, panchangam.panchangam.results.widgetsData.panchangaTitle
    )
    // The city text comes from the response, not from the city preference used in the request.
    views.setTextViewText(R.id.city, panchangam.panchangam.results.city)
    views.setTextViewText(R.id.line1, panchangam.panchangam.results.widgetsData.longPanchangaData.line1)
    views.setTextViewText(R.id.line2, panchangam.panchangam.results.widgetsData.longPanchangaData.line2)


    // This reuses widget two's rule: only day and month in the default locale decide Today or
    // Yesterday.
    val currentDate = LocalDate.now()
    val yesterday = currentDate.minusDays(1)
    val todayFormatter = DateTimeFormatter.ofPattern("d MMM")
    val todayDate = currentDate.format(todayFormatter)
    val yesterdayDate = yesterday.format(todayFormatter)

    // Slot visibility follows the list size just as in widget two: zero entries hide all three
    // slots, and three or more fill all of them.
    if (panchangam.panchangam.results.upcomingFestivals.isNotEmpty()) {
        views.setViewVisibility(R.id.festival1, View.VISIBLE)
        val festival1 = panchangam.panchangam.results.upcomingFestivals[0]
        views.setTextViewText(R.id.fastName1, festival1.catName)
        val date2 = dateFormat.parse(festival1.date)
        views.setViewVisibility(R.id.fastDate1, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate1, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate1, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate1, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival1, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 1) {
        views.setViewVisibility(R.id.festival2, View.VISIBLE)
        val festival2 = panchangam.panchangam.results.upcomingFestivals[1]
        views.setTextViewText(R.id.fastName2, festival2.catName)
        val date2 = dateFormat.parse(festival2.date)
        views.setViewVisibility(R.id.fastDate2, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate2, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate2, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate2, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival2, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 2) {
        views.setViewVisibility(R.id.festival3, View.VISIBLE)
        val festival3 = panchangam.panchangam.results.upcomingFestivals[2]
        views.setTextViewText(R.id.fastName3, festival3.catName)
        val date2 = dateFormat.parse(festival3.date)
        views.setViewVisibility(R.id.fastDate3, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate3, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate3, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate3, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival3, View.INVISIBLE)
    }


    // This is one full update for the header, the lines and the festivals; the moon image may
    // follow through the Glide target.
    FourUserWidget.appWidgetManager?.updateAppWidget(
        FourUserWidget.widgetId!!, views
    )


}

/**
 * Draws widget_five with widget four's header and festival slots, but with the sankalpam title and
 * the short sankalpam text instead of the panchanga title and lines.
 */
fun updateWidgetFive(context: Context, panchangam: PanchangamResponse) {
    if (FiveUserWidget.appWidgetManager == null || FiveUserWidget.widgetId == null) return
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.widget_five)
    views.setOnClickPendingIntent(R.id.widgetFive, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)


    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetFiveBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetFiveBody, View.VISIBLE)
    }


    val target = AppWidgetTarget(
        context, R.id.moonImage, views, FiveUserWidget.widgetId!!
    )

    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    // Like widget four, this uses a two-digit day.
    val formattedDate = SimpleDateFormat("dd").format(date)
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    views.setTextViewText(R.id.month, formattedMonth)
    views.setTextViewText(R.id.weekday, formattedWeekday.uppercase(Locale.ROOT))

    // The sankalpam title goes into the view with id title, the same view id that widget four
    // fills with the panchanga title.
    views.setTextViewText(
        R.id.title, panchangam.panchangam.results.widgetsData.sankalpamTitle
    )
    views.setTextViewText(R.id.city, panchangam.panchangam.results.city)
    views.setTextViewText(
        R.id.sankalpam, panchangam.panchangam.results.widgetsData.sankalpamShort
    )


    val currentDate = LocalDate.now()
    val yesterday = currentDate.minusDays(1)
    val todayFormatter = DateTimeFormatter.ofPattern("d MMM")
    val todayDate = currentDate.format(todayFormatter)
    val yesterdayDate = yesterday.format(todayFormatter)

    // The festival slots follow the same rules as widgets two and four: up to three, filled in
    // list order, with unused slots hidden.
    if (panchangam.panchangam.results.upcomingFestivals.isNotEmpty()) {
        views.setViewVisibility(R.id.festival1, View.VISIBLE)
        val festival1 = panchangam.panchangam.results.upcomingFestivals[0]
        views.setTextViewText(R.id.fastName1, festival1.catName)
        val date2 = dateFormat.parse(festival1.date)
        views.setViewVisibility(R.id.fastDate1, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate1, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate1, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate1, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival1, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 1) {
        views.setViewVisibility(R.id.festival2, View.VISIBLE)
        val festival2 = panchangam.panchangam.results.upcomingFestivals[1]
        views.setTextViewText(R.id.fastName2, festival2.catName)
        val date2 = dateFormat.parse(festival2.date)
        views.setViewVisibility(R.id.fastDate2, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate2, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate2, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate2, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival2, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 2) {
        views.setViewVisibility(R.id.festival3, View.VISIBLE)
        val festival3 = panchangam.panchangam.results.upcomingFestivals[2]
        views.setTextViewText(R.id.fastName3, festival3.catName)
        val date2 = dateFormat.parse(festival3.date)
        views.setViewVisibility(R.id.fastDate3, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate3, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate3, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate3, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival3, View.INVISIBLE)
    }


    FiveUserWidget.appWidgetManager?.updateAppWidget(
        FiveUserWidget.widgetId!!, views
    )

}

/**
 * Draws widget_six, the fullest layout: the day number, the month and year with the weekday
 * beneath, the panchanga title, the city, four short panchanga lines, the sankalpam title and full
 * text, and the three festival slots.
 */
fun updateWidgetSix(context: Context, panchangam: PanchangamResponse) {
    if (SixUserWidget.appWidgetManager == null || SixUserWidget.widgetId == null) return

    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.widget_six)
    views.setOnClickPendingIntent(R.id.widgetSix, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)


    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetSixBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetSixBody, View.VISIBLE)
    }


    val target = AppWidgetTarget(
        context, R.id.moonImage, views, SixUserWidget.widgetId!!
    )

    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    val formattedDate = SimpleDateFormat("d").format(date)
    // The comma and space at the end of the pattern are literal, so this yields the full English
    // month name, a four-digit year and a trailing comma and space.
    val formattedMonth = SimpleDateFormat("MMMM yyyy, ", Locale.ENGLISH).format(date)
    val formattedWeekday = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)

    views.setTextViewText(R.id.date, formattedDate)
    // The month and the uppercase weekday share one text view, separated by a line break, so the
    // weekday sits on the line below the month and year.
    views.setTextViewText(R.id.month, "$formattedMonth\n${formattedWeekday.uppercase(Locale.ROOT)}")

    views.setTextViewText(
        R.id.panchangTitle, panchangam.panchangam.results.widgetsData.panchangaTitle
    )
    views.setTextViewText(R.id.city, panchangam.panchangam.results.city)


    views.setTextViewText(R.id.line1, panchangam.panchangam.results.widgetsData.shortPanchangaData.line1)
    views.setTextViewText(R.id.line2, panchangam.panchangam.results.widgetsData.shortPanchangaData.line2)
    views.setTextViewText(R.id.line3, panchangam.panchangam.results.widgetsData.shortPanchangaData.line3)
    views.setTextViewText(R.id.line4, panchangam.panchangam.results.widgetsData.shortPanchangaData.line4)

    views.setTextViewText(
        R.id.sankalpamTitle, panchangam.panchangam.results.widgetsData.sankalpamTitle
    )
    views.setTextViewText(
        R.id.sankalpam, panchangam.panchangam.results.widgetsData.sankalpamFull
    )


    // The Today and Yesterday labels use the same day-and-month comparison as the other festival
    // widgets.
    val currentDate = LocalDate.now()
    val yesterday = currentDate.minusDays(1)
    val todayFormatter = DateTimeFormatter.ofPattern("d MMM")
    val todayDate = currentDate.format(todayFormatter)
    val yesterdayDate = yesterday.format(todayFormatter)

    if (panchangam.panchangam.results.upcomingFestivals.isNotEmpty()) {
        views.setViewVisibility(R.id.festival1, View.VISIBLE)
        val festival1 = panchangam.panchangam.results.upcomingFestivals[0]
        views.setTextViewText(R.id.fastName1, festival1.catName)
        val date2 = dateFormat.parse(festival1.date)
        views.setViewVisibility(R.id.fastDate1, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate1, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate1, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate1, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival1, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 1) {
        views.setViewVisibility(R.id.festival2, View.VISIBLE)
        val festival2 = panchangam.panchangam.results.upcomingFestivals[1]
        views.setTextViewText(R.id.fastName2, festival2.catName)
        val date2 = dateFormat.parse(festival2.date)
        views.setViewVisibility(R.id.fastDate2, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate2, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate2, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate2, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival2, View.INVISIBLE)
    }

    if (panchangam.panchangam.results.upcomingFestivals.size > 2) {
        views.setViewVisibility(R.id.festival3, View.VISIBLE)
        val festival3 = panchangam.panchangam.results.upcomingFestivals[2]
        views.setTextViewText(R.id.fastName3, festival3.catName)
        val date2 = dateFormat.parse(festival3.date)
        views.setViewVisibility(R.id.fastDate3, View.VISIBLE)
        val dateString = SimpleDateFormat("d MMM").format(date2)
        if (dateString == todayDate) {
            views.setTextViewText(R.id.fastDate3, "Today")
        } else if (dateString == yesterdayDate) {
            views.setTextViewText(R.id.fastDate3, "Yesterday")
        } else {
            views.setTextViewText(R.id.fastDate3, dateString)
        }
    } else {
        views.setViewVisibility(R.id.festival3, View.INVISIBLE)
    }


    // One update carries the header, the panchanga and sankalpam text and the festival slots.
    SixUserWidget.appWidgetManager?.updateAppWidget(
        SixUserWidget.widgetId!!, views
    )

}

/**
 * Draws widget_seven: the Western day, month and weekday beside the response's own panchanga date
 * fields, with no festivals and no text lines.
 */
fun updateWidgetSeven(context: Context, panchangam: PanchangamResponse) {
    if (SevenUserWidget.appWidgetManager == null || SevenUserWidget.widgetId == null) return

    val packageName = context.packageName

    val views = RemoteViews(packageName, R.layout.widget_seven)
    views.setOnClickPendingIntent(R.id.widgetSeven, widgetClick(context))
    val appPreferences = AppPreferences.store.get(context)


    val loginType = appPreferences.getString("loginType", "") ?: ""

    if (loginType == "" || loginType == "guest") {
        views.setViewVisibility(R.id.signupText, View.VISIBLE)
        views.setViewVisibility(R.id.widgetSevenBody, View.INVISIBLE)
    } else {
        views.setViewVisibility(R.id.signupText, View.INVISIBLE)
        views.setViewVisibility(R.id.widgetSevenBody, View.VISIBLE)
    }


    val target = AppWidgetTarget(
        context, R.id.moonImage, views, SevenUserWidget.widgetId!!
    )

    try {
        Glide.with(context).asBitmap()
            .load(panchangam.panchangam.results.widgetsData.moonPhaseImage)
            .into(target)
    } catch (e: Exception) {
        views.setImageViewResource(
            R.id.moonImage, panchangam.panchangam.results.widgetsData.moon
        )
    }

    views.setImageViewResource(
        R.id.pakshImage, panchangam.panchangam.results.panchangaDate.pakshImage
    )


    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = dateFormat.parse(panchangam.panchangam.results.date)

    val formattedDate = SimpleDateFormat("d").format(date)
    val formattedMonth = SimpleDateFormat("MMM", Locale.ENGLISH).format(date)
    // EEE gives the abbreviated English weekday, which is then upper-cased with Locale.ROOT like
    // the full names elsewhere.
    val formattedWeekday = SimpleDateFormat("EEE", Locale.ENGLISH).format(date)

    // The Western fields use their own view ids, separate from the date, month and weekday ids in
    // the other layouts.
    views.setTextViewText(R.id.westernDate, formattedDate)
    views.setTextViewText(R.id.westernMonth, formattedMonth)
    views.setTextViewText(R.id.westernWeekday, formattedWeekday.uppercase(Locale.ROOT))


    // The Indian date, month and weekday are shown exactly as the response gives them, with no
    // parsing or formatting.
    views.setTextViewText(
        R.id.indianDate, panchangam.panchangam.results.panchangaDate.date
    )
    views.setTextViewText(
        R.id.indianMonth, panchangam.panchangam.results.panchangaDate.month
    )
    views.setTextViewText(
        R.id.inDianWeekday, panchangam.panchangam.results.panchangaDate.weekday
    )

    SevenUserWidget.appWidgetManager?.updateAppWidget(
        SevenUserWidget.widgetId!!, views
    )
}

// Reports the enabled state of widget 1..7 to the server and stores it locally once accepted.
fun updateUserDataForWidget(context: Context, widget: Int, enabled: Boolean) {
    // The identity fields come from the app preferences and default to empty strings, so a missing
    // value reaches the guard below as an empty string.
    val appPreferences = AppPreferences.store.get(context)
    val email = appPreferences.getString("email", "") ?: ""
    val socialKey = appPreferences.getString("socialKey", "") ?: ""
    val loginType = appPreferences.getString("loginType", "") ?: ""
    val widgetDeviceId = appPreferences.getString("widgetDeviceId", "") ?: ""

    // Guests, users with no login type and devices without a widgetDeviceId never contact the
    // server, and nothing is stored locally for them.
    if (loginType == "" || loginType == "guest" || widgetDeviceId == "") return

    // Only the flag for the given widget number is set; the other six are null. For widget 3 with
    // enabled true, ActiveWidget3 is true and the rest are null. A number outside 1 to 7 sends all
    // seven as null.
    val userDataBody = UserDataBody(
        ActiveWidget1 = if (widget == 1) enabled else null,
        ActiveWidget2 = if (widget == 2) enabled else null,
        ActiveWidget3 = if (widget == 3) enabled else null,
        ActiveWidget4 = if (widget == 4) enabled else null,
        ActiveWidget5 = if (widget == 5) enabled else null,
        ActiveWidget6 = if (widget == 6) enabled else null,
        ActiveWidget7 = if (widget == 7) enabled else null,
        Email = email,
        SignupType = loginType,
        SocialKey = socialKey,
        WidgetDeviceId = widgetDeviceId
    )


    // A failure is only logged. The local flag keeps its previous value, so the stored state can
    // differ from what was sent until a later call succeeds.
    UserApiClient.updateUserData(userDataBody, object : Callback<UserApiResponse> {
        override fun onFailure(call: Call<UserApiResponse>, t: Throwable) {
            Log.e("error", "API call failed: ${t.message}")
        }

        override fun onResponse(
            call: Call<UserApiResponse>, response: Response<UserApiResponse>
        ) {
            // isSuccessful checks the HTTP status only; the UserApiResponse body is not read
            // before the flag is stored.
            if (response.isSuccessful) {
                val sharedPreferences = AppContextHolder.appContext.getSharedPreferences(
                    "MyPref", Context.MODE_PRIVATE
                )


                // The key is written only after an accepted response, so it records what the
                // server last took for that widget.
                val editor = sharedPreferences.edit()
                // One preference key per widget.
                if (widget == 1) {
                    editor.putBoolean("widget_one_user_update", enabled)
                }
                if (widget == 2) {
                    editor.putBoolean("widget_two_user_update", enabled)
                }
                if (widget == 3) {
                    editor.putBoolean("widget_three_user_update", enabled)
                }
                if (widget == 4) {
                    editor.putBoolean("widget_four_user_update", enabled)
                }
                if (widget == 5) {
                    editor.putBoolean("widget_five_user_update", enabled)
                }
                if (widget == 6) {
                    editor.putBoolean("widget_six_user_update", enabled)
                }
                if (widget == 7) {
                    editor.putBoolean("widget_seven_user_update", enabled)
                }
                // commit writes synchronously. For a widget number outside 1 to 7 no key was put,
                // so nothing changes on disk.
                editor.commit()
            }
        }

    })
}
