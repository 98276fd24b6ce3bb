/*
 * Checks what onDisabled reports. For a signed-in user with a device id, it reports ActiveWidgetN
 * as false under that id and then stores widget_<n>_user_update as false in MyPref. For a guest or
 * an empty device id it sends nothing. A failed report is logged under the tag error and leaves
 * the flag unset.
 */
package com.dortetix.vaidikavignanam

import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.myPref
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RemovalTest {
    @get:Rule
    val host = WidgetHost.rule

    @Test
    fun removedWidgetIsReportedAndItsFlagStored() {
        WidgetHost.signIn(deviceId = "device-5")
        WidgetFive().onDisabled(app)
        // The report is asynchronous, so the flag appears only once the server has answered.
        waitFor { myPref.contains("widget_five_user_update") }
        // The default of true makes a stored false distinguishable from a missing key.
        assertFalse(myPref.getBoolean("widget_five_user_update", true))
        assertEquals(mapOf("ActiveWidget5" to false), WidgetHost.server.devices["device-5"])
    }

    @Test
    fun nothingIsSentForAGuestOrWithoutADeviceId() {
        // Not a URL: building a request would throw.
        api.baseUrl = "no server"
        // This test passes only if neither call tries to build a request with the invalid base
        // URL.
        WidgetHost.signIn(loginType = "guest")
        WidgetTwo().onDisabled(app)
        WidgetHost.signIn(deviceId = "")
        WidgetTwo().onDisabled(app)
    }

    @Test
    fun failedReportLeavesTheFlagUnset() {
        api.baseUrl = "http://localhost:1/" // nothing listens there
        WidgetHost.signIn(deviceId = "device-7")
        WidgetSeven().onDisabled(app)
        // The error log is the only sign that the failed callback has run.
        waitFor { ShadowLog.getLogsForTag("error").isNotEmpty() }
        assertFalse(myPref.contains("widget_seven_user_update"))
    }
}
