/*
 * Stores the Application in a static lateinit field during onCreate; reading it before then throws
 * UninitializedPropertyAccessException.
 */
package core

import android.app.Application
import android.content.Context

/** The application: keeps its context from the process's start for widgets, workers and callbacks. */
class AppContextHolder : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
    }

    companion object {
        lateinit var appContext: Context
    }
}
