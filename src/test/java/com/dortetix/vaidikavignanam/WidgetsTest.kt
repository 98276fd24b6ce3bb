/*
 * Checks what each widget draws, using the views the manager holds. The first test signs in,
 * places all seven kinds and compares their fields with the fetched panchangam and today's date.
 * The later tests cover the signup prompt, hidden festival slots, and the moon image from the
 * server with its drawable fallback.
 */
package com.dortetix.vaidikavignanam

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.widget.PanchangamSample
import app.widget.fetching
import app.widget.panchangam
import app.widget.updateWidgetFive
import app.widget.updateWidgetFour
import app.widget.updateWidgetOne
import com.bumptech.glide.Glide
import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.place
import com.dortetix.vaidikavignanam.WidgetHost.view
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val host = WidgetHost.rule

    /**
     * findViewById!! throws NullPointerException if the current layout lacks the id.
     */
    private fun text(widgetId: Int, id: Int) = view(widgetId).findViewById<TextView>(id)!!.text.toString()

    private fun visibility(widgetId: Int, id: Int) = view(widgetId).findViewById<View>(id)!!.visibility

    /**
     * Locale.ENGLISH keeps day and month names independent of the JVM's default locale.
     */
    private fun format(date: LocalDate, pattern: String) = date.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))

    @Test
    fun placedWidgetsDrawTodaysPanchangam() {
        WidgetHost.signIn()
        val ids = WidgetHost.widgets.map { (provider, layout) -> place(provider, layout) }
        // A Kotlin List destructures only up to component5, so six and seven come from drop(5).
        val (one, two, three, four, five) = ids
        val (six, seven) = ids.drop(5)
        waitFor { !fetching }

        val today = LocalDate.now()
        val results = panchangam.panchangam.results
        val data = results.widgetsData
        // The server answers for the date asked, so the fetched day is today.
        assertEquals(today.toString(), results.date)
        // INVISIBLE rather than GONE, so the prompt still keeps its space.
        assertEquals(View.INVISIBLE, visibility(one, R.id.signupText))
        assertEquals(View.VISIBLE, visibility(one, R.id.widgetOneBody))
        assertEquals(today.dayOfMonth.toString(), text(one, R.id.date))
        assertEquals(format(today, "EEEE").uppercase(), text(one, R.id.weekday))
        assertEquals(data.shortPanchangaData.line4, text(one, R.id.line4))
        assertEquals("Yesterday", text(two, R.id.fastDate1))
        assertEquals("Today", text(two, R.id.fastDate2))
        // The third festival shows its date; for 2024-04-19, "d MMM" gives "19 Apr". The server
        // must send at least three festivals.
        assertEquals(format(LocalDate.parse(results.upcomingFestivals[2].date), "d MMM"), text(two, R.id.fastDate3))
        assertEquals(results.upcomingFestivals[2].catName, text(two, R.id.fastName3))
        assertEquals(data.sankalpamFull, text(three, R.id.sankalpam))
        assertEquals(format(today, "dd"), text(four, R.id.date))
        assertEquals(data.panchangaTitle, text(four, R.id.title))
        assertEquals(data.longPanchangaData.line2, text(four, R.id.line2))
        assertEquals(data.sankalpamTitle, text(five, R.id.title))
        assertEquals(data.sankalpamShort, text(five, R.id.sankalpam))
        // For 2024-04-17 this expects "April 2024, " then a newline, then "WEDNESDAY".
        assertEquals(format(today, "MMMM yyyy, ") + "\n" + format(today, "EEEE").uppercase(), text(six, R.id.month))
        assertEquals(results.city, text(six, R.id.city))
        // "EEE" gives the short name, such as "WED".
        assertEquals(format(today, "EEE").uppercase(), text(seven, R.id.westernWeekday))
        assertEquals(results.panchangaDate.month, text(seven, R.id.indianMonth))
    }

    @Test
    fun emptyOrGuestLoginSeesTheSignupPromptOverTheBody() {
        // No signIn, so the preferences are empty and the prompt covers the body.
        val five = place(WidgetFive::class.java, R.layout.widget_five)
        waitFor { !fetching }
        assertEquals(View.VISIBLE, visibility(five, R.id.signupText))
        assertEquals(View.INVISIBLE, visibility(five, R.id.widgetFiveBody))

        WidgetHost.signIn(loginType = "guest")
        // Drawing is synchronous here, so the views can be read at once without waiting.
        updateWidgetFive(app, panchangam)
        assertEquals(View.VISIBLE, visibility(five, R.id.signupText))
        assertEquals(View.INVISIBLE, visibility(five, R.id.widgetFiveBody))
    }

    @Test
    fun festivalSlotsWithoutAFestivalAreHidden() {
        val four = place(WidgetFour::class.java, R.layout.widget_four)
        val results = PanchangamSample.response.panchangam.results
        val festivals = results.upcomingFestivals
        // This changes the shared sample itself, so it must be restored before anything can fail.
        results.upcomingFestivals = festivals.take(1)
        updateWidgetFour(app, PanchangamSample.response)
        // With one festival, slot 1 stays visible and slots 2 and 3 are INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            listOf(R.id.festival1, R.id.festival2, R.id.festival3).map { visibility(four, it) })

        results.upcomingFestivals = emptyList()
        updateWidgetFour(app, PanchangamSample.response)
        // Restored before the assertion, so a failure there cannot leave later tests with an empty
        // list.
        results.upcomingFestivals = festivals
        assertEquals(View.INVISIBLE, visibility(four, R.id.festival1))
    }

    @Test
    fun moonImageIsLoadedFromTheServer() {
        WidgetHost.signIn()
        val one = place(WidgetOne::class.java, R.layout.widget_one)
        waitFor { !fetching }
        // Glide delivers the image on the main looper after the fetch, so the fetch ending is not
        // enough.
        waitFor { view(one).findViewById<ImageView>(R.id.moonImage)!!.drawable is BitmapDrawable }
        // The image URL comes from the response, so it points at the test server that drew it.
        assertTrue(panchangam.panchangam.results.widgetsData.moonPhaseImage.startsWith(WidgetHost.server.baseUrl))
    }

    @Test
    fun moonDrawableShowsWhenTheImageRequestCannotBeSetUp() {
        val one = place(WidgetOne::class.java, R.layout.widget_one)
        // The teardown forces Glide to initialise again on its next use, which then needs an
        // application context.
        Glide.tearDown()
        // Glide can't start without an application context.
        val detached = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context? = null
        }
        updateWidgetOne(detached, PanchangamSample.response)
        val moon = view(one).findViewById<ImageView>(R.id.moonImage)!!.drawable
        // The sample's moonPhase "moon9" maps to R.drawable.moon9, so the view shows the drawable
        // created from that resource.
        assertEquals(R.drawable.moon9, shadowOf(moon).createdFromResId)
    }
}
