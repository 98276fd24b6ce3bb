/*
 * Holds one fixed PanchangamResponse, built on first use of the object. Every reader gets that
 * same instance, and tests compare against it by identity. A change to a mutable field such as
 * upcomingFestivals is seen by all later readers until it is restored.
 */
package app.widget

import com.dortetix.vaidikavignanam.Festival
import com.dortetix.vaidikavignanam.FullPanchangaData
import com.dortetix.vaidikavignanam.LongPanchangaData
import com.dortetix.vaidikavignanam.PanchangaDate
import com.dortetix.vaidikavignanam.PanchangamData
import com.dortetix.vaidikavignanam.PanchangamResponse
import com.dortetix.vaidikavignanam.PanchangamResults
import com.dortetix.vaidikavignanam.ShortPanchangaData
import com.dortetix.vaidikavignanam.WidgetsData

// The panchangam that the widgets draw before any fetch has succeeded: the day of currentDate's
// initial value.
object PanchangamSample {
    /**
     * The date, the city "4337" and moonPhase "moon9" match what WidgetHost.start sets and what
     * DrawableMappingTest maps to R.drawable.moon9. Only one festival is listed, so any slot after
     * the first finds nothing here.
     */
    val response = PanchangamResponse(
        true, PanchangamData(
            200, "sample", true, "", PanchangamResults(
                "2024-04-17", "Wednesday, 17 April 2024", "4337",
                PanchangaDate("9", "Sukla", "", "Chaitra", "Budhavara"),
                WidgetsData(
                    "moon9", "", "Panchangam",
                    FullPanchangaData("Budhavara", "Chaitra", "Sukla Navami", "Pushya", "06:00", "18:30"),
                    LongPanchangaData("Chaitra, Sukla Navami", "Budhavara, Pushya"),
                    ShortPanchangaData("Chaitra", "Sukla Navami", "Budhavara", "Pushya"),
                    "Sankalpam", "Chaitra masa, Sukla paksha, Navami",
                    "Chaitra masa, Sukla paksha, Navami tithi, Budhavara, Pushya nakshatra"
                ),
                listOf(Festival("2024-04-17", "1", "Sri Rama Navami", "", "", "", "", "", "festival", 0))
            )
        )
    )
}
