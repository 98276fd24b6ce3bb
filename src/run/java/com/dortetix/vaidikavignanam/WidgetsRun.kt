/*
 * Runs the whole widget flow once and prints each stage. It starts the host itself rather than
 * through the rule, signs in and places all seven widgets. It then waits for the fetch and the
 * moon images, draws each widget to a PNG, clicks WidgetTwo and removes WidgetThree until the
 * server has recorded it.
 */
package com.dortetix.vaidikavignanam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.WorkManager
import app.widget.fetching
import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.place
import com.dortetix.vaidikavignanam.WidgetHost.view
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The example run (not a test): Robolectric plays Android's part, placing the seven widgets on a
 * home screen of this machine against the stand-in server, and shows what they draw.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class WidgetsRun {
    /**
     * Walks the tree depth first in child order. A view that is INVISIBLE or GONE drops its whole
     * subtree, so the hidden one of the signup prompt and the widget body adds no text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        WidgetHost.start()
        println("Stand-in server at ${WidgetHost.server.baseUrl}")
        WidgetHost.signIn()
        println("Signed in: ${prefs.AppPreferences.store.get(app).all}")

        val ids = WidgetHost.widgets.map { (provider, layout) ->
            val id = place(provider, layout)
            val name = provider.simpleName
            // Each provider's unique work is named after its class, for example WidgetSixWork;
            // get() blocks until WorkManager answers.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("${name}Work").get()
            println("Placed $name (id $id); periodic work ${name}Work: ${work.map { it.state }}")
            id
        }
        // The fetch ending is not enough: Glide sets each moon image later on the main looper, so
        // every moon view must also have a drawable.
        waitFor { !fetching && ids.all { view(it).findViewById<ImageView>(R.id.moonImage)!!.drawable != null } }

        val out = File("target/widgets").apply { mkdirs() }
        WidgetHost.widgets.zip(ids).forEach { (widget, id) ->
            val name = widget.first.simpleName
            val view = view(id)
            println("$name shows: ${texts(view).joinToString(" | ")}")
            // Width is exactly 600 px and height unspecified, so each widget takes its natural
            // height; layout must then set the bounds before draw.
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // For WidgetTwo, removePrefix gives "Two" and lowercase gives "two", so the file is
            // widget_two.png.
            val png = File(out, "widget_${name.removePrefix("Widget").lowercase()}.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  picture: $png")
        }

        // ids follow the order of WidgetHost.widgets, so index 1 is WidgetTwo.
        view(ids[1]).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        println("Clicked WidgetTwo; started: ${shadowOf(app).nextStartedActivity?.component?.className}")

        // The report to the server runs asynchronously; the MyPref flag is written only after it
        // succeeds, so waiting for the flag waits for the server.
        WidgetThree().onDisabled(app)
        waitFor { WidgetHost.myPref.contains("widget_three_user_update") }
        println("Removed WidgetThree; server recorded: ${WidgetHost.server.devices}")
        // current_response is left out because it holds the whole cached JSON.
        println("MyPref: ${WidgetHost.myPref.all.filterKeys { it != "current_response" }}")
    }
}
