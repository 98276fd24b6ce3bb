/*
 * Pairs a top-level success flag with the panchangam payload, which carries its own.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class PanchangamResponse(val success: Boolean, val panchangam: PanchangamData)
