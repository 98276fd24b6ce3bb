/*
 * Holds one day's date, paksha, month and weekday text, and derives a drawable resource for the
 * paksha.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class PanchangaDate(
        var date: String,
        var paksha: String,
        var pakshaImage: String,
        var month: String,
        var weekday: String
) {
    val pakshImage: Int
        get() {
            return when {
                // The match ignores case, so "Sukla Paksha" gives R.drawable.sukla, while any
                // other text, empty included, gives gaura; the stored pakshaImage string plays no
                // part.
                paksha.lowercase().contains("sukla") -> R.drawable.sukla
                else -> R.drawable.gaura
            }
        }
}
