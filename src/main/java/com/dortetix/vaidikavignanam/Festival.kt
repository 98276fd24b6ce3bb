/*
 * Holds one festival's date, category texts, image strings, type and document count; @Keep stops
 * code shrinking from removing or renaming it.
 */
package com.dortetix.vaidikavignanam

import androidx.annotation.Keep

@Keep
data class Festival (
    var date:String,
    var catId: String,
    var catName: String,
    var catNotificationTitle: String,
    var catNotificationBody: String,
    var festivalDescription: String,
    var catImage: String,
    var thumbImage: String,
    var festivalType: String,
    var docsCount: Int
)
