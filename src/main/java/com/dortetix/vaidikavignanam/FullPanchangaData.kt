/*
 * Carries six text fields for one day: weekday, masa, tithi, nakshatra, sunrise and sunset.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class FullPanchangaData (
    var Weekday: String,
    var Masa: String,
    var Tithi: String,
    var Nakshatra: String,
    var Sunrise: String,
    var Sunset: String
)
