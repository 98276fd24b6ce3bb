/*
 * Groups one day's date strings, city, panchanga date, widget data and the list of upcoming
 * festivals.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class PanchangamResults (
        val date: String,
        val dateStr: String,
        var city: String,
        var panchangaDate: PanchangaDate,
        var widgetsData: WidgetsData,
        var upcomingFestivals: List<Festival>
)
