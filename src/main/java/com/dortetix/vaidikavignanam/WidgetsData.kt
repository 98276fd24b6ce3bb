/*
 * Holds one set of widget content: a moon phase key and image, a panchanga title with full, long
 * and short data, and a sankalpam title with short and full text. Every field is a var, and the
 * moon property maps moonPhase to a drawable id on each read, so reassigning moonPhase changes
 * what moon returns.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class WidgetsData(
    var moonPhase: String,
    var moonPhaseImage: String,
    var panchangaTitle: String,
    var fullPanchangaData: FullPanchangaData,
    var longPanchangaData: LongPanchangaData,
    var shortPanchangaData: ShortPanchangaData,
    var sankalpamTitle: String,
    var sankalpamShort: String,
    var sankalpamFull: String
) {
    val moon: Int get() {
        // Matching is exact and case-sensitive, so "moon30" gives R.drawable.moon30, while any
        // unlisted key, such as "moon9", "Moon1" or an empty string, falls through to moon9.
        return when (moonPhase) {
            "moon1" -> R.drawable.moon1
            "moon2" -> R.drawable.moon2
            "moon3" -> R.drawable.moon3
            "moon4" -> R.drawable.moon4
            "moon5" -> R.drawable.moon5
            "moon6" -> R.drawable.moon6
            "moon7" -> R.drawable.moon7
            "moon8" -> R.drawable.moon8
            "moon10" -> R.drawable.moon10
            "moon11" -> R.drawable.moon11
            "moon12" -> R.drawable.moon12
            "moon13" -> R.drawable.moon13
            "moon14" -> R.drawable.moon14
            "moon15" -> R.drawable.moon15
            "moon16" -> R.drawable.moon16
            "moon17" -> R.drawable.moon17
            "moon18" -> R.drawable.moon18
            "moon19" -> R.drawable.moon19
            "moon20" -> R.drawable.moon20
            "moon21" -> R.drawable.moon21
            "moon22" -> R.drawable.moon22
            "moon23" -> R.drawable.moon23
            "moon24" -> R.drawable.moon24
            "moon25" -> R.drawable.moon25
            "moon26" -> R.drawable.moon26
            "moon27" -> R.drawable.moon27
            "moon28" -> R.drawable.moon28
            "moon29" -> R.drawable.moon29
            "moon30" -> R.drawable.moon30
            else -> R.drawable.moon9
        }
    }
}
