/*
 * Holds a single message string and nothing else from the response.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class UserApiResponse(val message: String)
