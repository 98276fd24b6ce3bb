/*
 * Plays the process, launcher, network and app-side roles that the widget tests need. start puts
 * every static the widget code shares into its fresh-process state: the globals, the seven
 * holders, WorkManager and its trackers, and Glide. stop drains what a test left running. Tests
 * call signIn and place first, then use waitFor between steps, because fetches, workers and image
 * loads finish on other threads and post back to the main looper.
 */
package com.dortetix.vaidikavignanam

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import app.widget.FiveUserWidget
import app.widget.FourUserWidget
import app.widget.OneUserWidget
import app.widget.PanchangamSample
import app.widget.SevenUserWidget
import app.widget.SixUserWidget
import app.widget.ThreeUserWidget
import app.widget.TwoUserWidget
import app.widget.currentCity
import app.widget.currentDate
import app.widget.currentLanguage
import app.widget.fetching
import app.widget.panchangam
import com.bumptech.glide.Glide
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StandInServer
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** What Android and the app's Flutter side do around the widgets, done here on Robolectric. */
object WidgetHost {
    /**
     * Created on first use and kept for the JVM. It serves files from the drawable folder,
     * resolved against the working directory.
     */
    val server by lazy { StandInServer(File("src/main/res/drawable")) }

    /**
     * A getter, so each use follows the current test's application rather than one captured
     * earlier.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)

    /**
     * MyPref holds the widget cache and flags: current_date, current_language, current_city,
     * current_response and widget_<n>_user_update.
     */
    val myPref: SharedPreferences get() = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    /** The seven widget kinds, each with the layout that the launcher first shows. */
    val widgets = listOf(WidgetOne::class.java to R.layout.widget_one, WidgetTwo::class.java to R.layout.widget_two,
        WidgetThree::class.java to R.layout.widget_three, WidgetFour::class.java to R.layout.widget_four,
        WidgetFive::class.java to R.layout.widget_five, WidgetSix::class.java to R.layout.widget_six,
        WidgetSeven::class.java to R.layout.widget_seven)

    /** Starts the host before each test and stops it after. */
    val rule = object : ExternalResource() {
        // Runs before each test, so every test begins with a fresh state.
        override fun before() {
            start()
        }

        // Runs even when the test fails.
        override fun after() = stop()
    }

    // A new app process: the server setting, a fresh WidgetUpdater state and Glide.
    fun start(): Application {
        // Set first, so any refresh from here on reaches the test server; tests may replace it
        // afterwards.
        api.baseUrl = server.baseUrl
        fetching = false
        panchangam = PanchangamSample.response
        currentDate = "2024-04-17"
        currentLanguage = "devanagari"
        // These match the sample's date and city, so the held state starts as one consistent day.
        currentCity = "4337"
        for (widget in listOf(OneUserWidget, TwoUserWidget, ThreeUserWidget, FourUserWidget, FiveUserWidget,
                SixUserWidget, SevenUserWidget)) {
            // Int::class.javaObjectType is java.lang.Integer, the parameter type of the Int?
            // setter; Int::class.java, the primitive int, would throw NoSuchMethodException.
            widget.javaClass.getMethod("setAppWidgetManager", AppWidgetManager::class.java).invoke(widget, null)
            widget.javaClass.getMethod("setWidgetId", Int::class.javaObjectType).invoke(widget, null)
        }
        // Drops Glide's singleton, so the next use builds a new one for the current application.
        Glide.tearDown()
        // WorkManager's initializer and its constraint trackers, as Android starts them with the app's process.
        for ((type, field) in listOf(WorkManagerImpl::class.java to "sDelegatedInstance",
                WorkManagerImpl::class.java to "sDefaultInstance", Trackers::class.java to "sInstance",
                AppInitializer::class.java to "sInstance")) {
            // Nulling these static singletons makes the next getInstance create them again for the
            // current application. The trackers then register with the current
            // ConnectivityManager.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Creating the startup provider runs the initializers the manifest declares, which include
        // WorkManager's.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        return app
    }

    /** Lets what a test started finish inside it: the workers, the fetch and Glide's image loads. */
    fun stop() {
        (WorkManagerImpl.getInstance(app).configuration.executor as ExecutorService).run {
            // shutdown accepts no new tasks but lets queued and running workers finish;
            // awaitTermination waits at most 20 seconds.
            shutdown()
            awaitTermination(20, TimeUnit.SECONDS)
        }
        // The workers are drained before the fetch wait, since a worker may start a fetch of its
        // own.
        waitFor { !fetching }
        Glide.tearDown()
        // Runs any callbacks still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the app side writes once the user has signed in and chosen a language and a city. */
    fun signIn(loginType: String = "google", deviceId: String = "device-1", city: String = "4337") {
        // commit writes synchronously, so code that reads right after sees the values. Defaults
        // give a signed-in google user with device-1 and city 4337.
        prefs.AppPreferences.store.get(app).edit().putString("AppLanguage", "english").putString("city", city)
            .putString("loginType", loginType).putString("email", "user@example.com")
            .putString("socialKey", "social-1").putString("widgetDeviceId", deviceId).commit()
    }

    /** The network becomes validated, which WorkManager's CONNECTED constraint waits for. */
    fun validateNetwork() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // INTERNET together with VALIDATED is what a usable network reports.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        // Each registered callback is called directly with the new capabilities, so listeners such
        // as WorkManager's network tracker learn of the change.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /** The launcher places a widget: its provider gets onEnabled (KEEP makes a repeat harmless) and onUpdate. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int {
        // A fresh provider instance is enabled before the manager creates the widget, as the
        // launcher does.
        provider.getDeclaredConstructor().newInstance().onEnabled(app)
        return shadowOf(manager).createWidget(provider, layout)
    }

    /**
     * The view built from the last RemoteViews applied to that id.
     */
    fun view(widgetId: Int): View = shadowOf(manager).getViewFor(widgetId)

    /** Lets the main looper run until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // Twenty seconds from now; the same limit stop uses for the workers.
        val deadline = System.currentTimeMillis() + 20_000
        // Idles once before the first check, so work already posted counts.
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition()) {
            // Throws IllegalStateException with "timed out" once the deadline passes.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // The sleep gives network and worker threads time to post their results.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
