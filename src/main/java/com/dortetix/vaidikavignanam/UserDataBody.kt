/*
 * Bundles seven nullable widget flags with the required email, signup type, social key and widget
 * device id into one immutable value.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class UserDataBody(
    val ActiveWidget1: Boolean?,
    val ActiveWidget2: Boolean?,
    val ActiveWidget3: Boolean?,
    val ActiveWidget4: Boolean?,
    val ActiveWidget5: Boolean?,
    val ActiveWidget6: Boolean?,
    val ActiveWidget7: Boolean?,
    val Email: String,
    val SignupType: String,
    val SocialKey: String,
    val WidgetDeviceId: String
)
