/*
 * Singleton wrapper over the default SharedPreferences that reads and writes a value using the
 * getter or putter that matches the argument's runtime type. It also holds a running flag and two
 * LiveData values shared by its callers.
 */
package app.prefs

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import java.lang.ref.WeakReference

object PreferenceStore {

    var isRunning = false
    val flagLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    val latestVersion: MutableLiveData<String> = MutableLiveData()

    /**
     * The default's type picks the getter, so a key must be read with the type it was written
     * with. If SharedPreferences throws because the stored type differs, the exception is
     * swallowed and the default is returned, as it is for types not listed here.
     */
    fun getPreference(context: Context, key: String, defaultValue: Any): Any {
        val tempContext = WeakReference(context)
        val ctx = tempContext.get()
        if (ctx != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
            try {
                if (defaultValue is String) {
                    return prefs.getString(key, defaultValue.toString())
                } else if (defaultValue is Int)
                    return prefs.getInt(key, defaultValue)
                else if (defaultValue is Boolean)
                    return prefs.getBoolean(key, defaultValue)
                else if (defaultValue is Long)
                    return prefs.getLong(key, defaultValue.toLong())
                else if (defaultValue is Float)
                    return prefs.getFloat(key, defaultValue.toFloat())
                else if (defaultValue is Double)
                    // Doubles are stored as their long bit pattern
                    return java.lang.Double.longBitsToDouble(
                        prefs.getLong(
                            key,
                            java.lang.Double.doubleToLongBits(defaultValue.toDouble())
                        )
                    )
            } catch (e: Exception) {

            }

        }
        return defaultValue
    }

    fun setPreference(context: Context, key: String, value: Any) {
        val tempContext = WeakReference(context)
        val ctx = tempContext.get()
        if (ctx != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
            val editor = prefs.edit()
            if (value is Int)
                editor.putInt(key, value)
            else if (value is String)
                editor.putString(key, value as String)
            else if (value is Boolean)
                editor.putBoolean(key, value as Boolean)
            else if (value is Long)
                editor.putLong(key, value as Long)
            else if (value is Float)
                editor.putFloat(key, value)
            else if (value is Double)
                // Double has no SharedPreferences type, so its raw bit pattern is stored as a
                // long, which getPreference turns back into a Double with longBitsToDouble.
                editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            // apply writes asynchronously; a value of any other type leaves the editor empty, so
            // nothing changes.
            editor.apply()
        }
    }

}
