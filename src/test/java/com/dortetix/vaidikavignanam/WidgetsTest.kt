package com.dortetix.vaidikavignanam

import android.view.View
import android.widget.TextView
import app.widget.fetching
import com.dortetix.vaidikavignanam.WidgetHost.place
import com.dortetix.vaidikavignanam.WidgetHost.view
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Before
    fun start() {
        WidgetHost.start()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun placedWidgetsDrawTodaysPanchangam() {
        WidgetHost.signIn()
        val one = place(WidgetOne::class.java, R.layout.widget_one)
        val seven = place(WidgetSeven::class.java, R.layout.widget_seven)
        waitFor { !fetching }
        val today = LocalDate.now()
        assertEquals(today.dayOfMonth.toString(), text(view(one), R.id.date))
        assertEquals(today.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)).uppercase(),
            text(view(seven), R.id.westernWeekday))
        assertEquals(View.INVISIBLE, view(one).findViewById<View>(R.id.signupText)!!.visibility)
    }
}
