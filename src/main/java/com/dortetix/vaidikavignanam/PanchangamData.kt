/*
 * Carries a response's status code, message, success flag, update timestamp and the day's results.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class PanchangamData(
        val status: Int,
        val message: String,
        val success: Boolean,
        val lastUpdatedTimestamp: String,
        val results: PanchangamResults
)
