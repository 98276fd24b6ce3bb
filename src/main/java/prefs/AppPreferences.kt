/*
 * The private constructor makes store the only instance. get opens that one private
 * SharedPreferences file through the given context, so any context of the app reaches the same
 * data.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

class AppPreferences private constructor(private val name: String) {
    fun get(context: Context): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        /** What the app side writes for the widgets: AppLanguage, city, loginType, email, socialKey, widgetDeviceId. */
        val store = AppPreferences("AppPreferences")
    }
}
