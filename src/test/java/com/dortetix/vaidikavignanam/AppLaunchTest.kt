/*
 * Checks that the app opens from a widget and from the launcher. A click on a placed WidgetThree
 * must start MainActivity, and it must still do so after the manager rebuilds the view from its
 * last update. The launcher intent must create MainActivity, which must not be finishing after
 * setup.
 */
package com.dortetix.vaidikavignanam

import android.os.Looper
import app.widget.fetching
import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @get:Rule
    val host = WidgetHost.rule

    @Test
    fun widgetClickOpensTheApp() {
        // No signIn, so the click must work even before a signed-in draw.
        val three = WidgetHost.place(WidgetThree::class.java, R.layout.widget_three)
        WidgetHost.view(three).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Once drawn, the widget is rebuilt by the launcher from its last update alone: the click stays.
        waitFor { !fetching }
        // Rebuilds the view from the RemoteViews last applied, discarding any state set directly
        // on the old view.
        shadowOf(WidgetHost.manager).reconstructWidgetViewAsIfPhoneWasRotated(three)
        WidgetHost.view(three).performClick()
        // Runs what the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun launcherOpensMainActivity() {
        // Non-null only when the manifest declares a launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertFalse(activity.isFinishing)
    }
}
