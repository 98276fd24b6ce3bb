/*
 * Pairs two text lines in a mutable data class kept from code shrinking.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class LongPanchangaData (
    var line1: String,
    var line2: String
)
