/*
 * Holds four display text lines as separate mutable strings.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class ShortPanchangaData(
    var line1: String,
    var line2: String,
    var line3: String,
    var line4: String,
)
