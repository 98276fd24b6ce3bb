/*
 * Each case changes one field through copy, so the shared sample stays untouched, and then reads
 * the mapped drawable id.
 */
package com.dortetix.vaidikavignanam

import app.widget.PanchangamSample
import org.junit.Assert.assertEquals
import org.junit.Test

class DrawableMappingTest {
    private val results = PanchangamSample.response.panchangam.results

    @Test
    fun moonPhaseNamesItsDrawableAndAnyOtherValueGetsMoon9() {
        assertEquals(R.drawable.moon30, results.widgetsData.copy(moonPhase = "moon30").moon)
        // "moon31" names no moon drawable, so the fallback moon9 is expected.
        assertEquals(R.drawable.moon9, results.widgetsData.copy(moonPhase = "moon31").moon)
    }

    @Test
    fun suklaInAnyCaseGetsSuklaAndAnyOtherPakshaGaura() {
        assertEquals(R.drawable.sukla, results.panchangaDate.copy(paksha = "SUKLA paksha").pakshImage)
        assertEquals(R.drawable.gaura, results.panchangaDate.copy(paksha = "Krishna").pakshImage)
    }
}
