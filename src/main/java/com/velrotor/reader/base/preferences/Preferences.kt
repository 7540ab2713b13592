package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A preferences file: the default shared preferences for an empty name, the named file otherwise.
 */
open class Preferences(context: Context, name: String) {

    protected val sharedPreferences: SharedPreferences =
        if (name.isEmpty()) PreferenceManager.getDefaultSharedPreferences(context)
        else context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A string stored under key; setting null removes it, so the default is read again.
     */
    protected fun preference(key: String, default: String) = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? = sharedPreferences.getString(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            sharedPreferences.edit().putString(key, value).apply()
        }
    }
}
