/*
 * Reads and writes the private app_prefs file through the application context, fetching it anew on
 * every call.
 */
package app.core.util

import android.content.Context
import com.base.app.AppContextHolder

/**
 * The app's key-value store, one SharedPreferences file.
 */
object PrefsHelper {

    private val prefs get() = AppContextHolder.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Null removes the key; Boolean and Int keep their types, and anything else, e.g. a Long
        // 5, is stored as the text "5".
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun get(key: String, default: Any): Any? = prefs.all[key] ?: default

    /**
     * A key stored as a string or an Int makes this throw ClassCastException instead of returning
     * the default.
     */
    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun getString(key: String): String? = prefs.getString(key, null)
}
