/*
 * The first test covers the cache. A successful fetch stores date, language, city and the whole
 * response in MyPref, and a later refresh whose settings match that cache loads it without a
 * request. A changed city fetches again. The second test covers failures: a rejected or failed
 * fetch changes neither the held panchangam nor MyPref, and the next refresh tries again.
 */
package com.dortetix.vaidikavignanam

import app.widget.OneUserWidget
import app.widget.PanchangamSample
import app.widget.currentDate
import app.widget.currentLanguage
import app.widget.fetching
import app.widget.panchangam
import app.widget.refresh
import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.myPref
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RefreshTest {
    @get:Rule
    val host = WidgetHost.rule

    @Test
    fun fetchedPanchangamIsStoredAndThenDrawnFromTheCache() {
        WidgetHost.signIn()
        // The id is arbitrary; only refresh matters, and it finds no stored manager here.
        OneUserWidget.updateWidget(app, WidgetHost.manager, 1)
        // enqueue is asynchronous, so fetching is already true when updateWidget returns.
        assertTrue(fetching)
        waitFor { !fetching }
        assertEquals(listOf(LocalDate.now().toString(), "english", "4337"),
            listOf("current_date", "current_language", "current_city").map { myPref.getString(it, null) })
        val fetched = panchangam
        // Equality after a Gson round trip needs the response types to compare by value.
        assertEquals(fetched, Gson().fromJson(myPref.getString("current_response", null), PanchangamResponse::class.java))

        // A new process: what MyPref holds decides, and no request is made.
        currentDate = "2024-04-17"
        currentLanguage = "devanagari"
        panchangam = PanchangamSample.response
        // The in-memory date and language differ from MyPref, yet no fetch starts and the cached
        // response is loaded.
        refresh(app)
        assertFalse(fetching)
        assertEquals(fetched, panchangam)

        WidgetHost.signIn(city = "1234")
        // The city in the preferences now differs from the cached "4337", so a fetch starts.
        refresh(app)
        assertTrue(fetching)
        waitFor { !fetching }
        assertEquals("1234", myPref.getString("current_city", null))
    }

    @Test
    fun rejectedOrFailedFetchKeepsTheHeldPanchangamAndTheNextRefreshRetries() {
        WidgetHost.signIn(city = "") // the server answers success false
        refresh(app)
        waitFor { !fetching }
        // assertSame shows the held object was never replaced, not merely equal.
        assertSame(PanchangamSample.response, panchangam)
        assertFalse(myPref.contains("current_date"))

        api.baseUrl = "http://localhost:1/" // nothing listens there
        refresh(app)
        assertTrue(fetching)
        waitFor { !fetching }
        assertSame(PanchangamSample.response, panchangam)
        assertFalse(myPref.contains("current_date"))
        // A failure leaves nothing that blocks the next refresh.
        refresh(app)
        assertTrue(fetching)
    }
}
