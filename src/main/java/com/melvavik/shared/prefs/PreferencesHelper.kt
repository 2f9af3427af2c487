/*
 * Backs typed properties of subclasses with key-value storage: stringPref, intPref and the other
 * factory functions each return a PreferenceDelegate whose reads and writes go through getMethod
 * and setMethod to prefs. On first use, prefs passes the private file named by prefsFile to
 * SecureSharedPreferences.migrate and then stores everything through
 * SecureSharedPreferences.shared. Writes pick a typed putter from the value's runtime type.
 */
package com.melvavik.shared.prefs

import android.content.Context
import android.content.SharedPreferences
import com.melvavik.ono.android.modules.preferences.SecureSharedPreferences
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferencesHelper(context: Context, prefsFile: String) {

    /**
     * Lazy, so the migration and the secure store lookup run on the first read or write, not when
     * the subclass is constructed.
     */
    protected val prefs by lazy {
        val unsecuredPreferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
        //Check if unsecured preferences has values to migrate
        SecureSharedPreferences.migrate(context, unsecuredPreferences)
        SecureSharedPreferences.shared(context)
    }

    /**
     * Opens one editor per call; the operation fills it and apply commits it asynchronously.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = this.edit()!!
        operation(editor)
        editor.apply()
    }

    /**
     * The putter is chosen from the runtime type of value; a null value or any other type, such as
     * a List, reaches the else branch and throws.
     */
    private fun SharedPreferences.set(key: String, value: Any?) {
        when (value) {
            is String -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            // Doubles are stored as their raw long bits
            is Double -> edit { it.putLong(key, java.lang.Double.doubleToRawLongBits(value)) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * The runtime type of default picks the getter, and default is returned when the key is
     * absent; for Double the default is first turned into long bits so it can pass through
     * getLong.
     */
    private inline fun <reified T : Any> SharedPreferences?.get(key: String, default: T): T =
        when (default) {
            is String -> (this?.getString(key, default) ?: default) as T
            is Int -> (this?.getInt(key, default) ?: default) as T
            is Boolean -> (this?.getBoolean(key, default) ?: default) as T
            is Float -> (this?.getFloat(key, default) ?: default) as T
            is Long -> (this?.getLong(key, default) ?: default) as T
            is Double -> java.lang.Double.longBitsToDouble(
                this?.getLong(key, java.lang.Double.doubleToLongBits(default)) ?: default.toLong()
            ) as T
            else -> error("Not yet implemented")
        }

    internal fun setMethod(key: String, value: Any?) {
        prefs?.set(key, value)
    }

    /**
     * Returns a lambda that captures default, so each delegate keeps its own fallback and needs
     * only the key when it is read.
     */
    private inline fun <reified T : Any> getMethod(default: T) = { key: String ->
        prefs.get(key, default)
    }

    protected class PreferenceDelegate<T : Any>(
        private val prefKey: String?,
        private val getMethod: (key: String) -> T,
        private val setMethod: (key: String, value: T) -> Unit
    ) : ReadWriteProperty<PreferencesHelper, T> {

        /**
         * Assigned in provideDelegate; reading it before then throws IllegalStateException.
         */
        private var key: String by Delegates.notNull()

        operator fun provideDelegate(
            thisRef: PreferencesHelper,
            property: KProperty<*>
        ): PreferenceDelegate<T> {
            // An explicit key wins; otherwise the property name is used, so var token by
            // stringPref() stores under token.
            key = prefKey ?: property.name
            return this
        }

        override fun getValue(thisRef: PreferencesHelper, property: KProperty<*>): T {
            return getMethod(key)
        }

        override fun setValue(thisRef: PreferencesHelper, property: KProperty<*>, value: T) {
            setMethod(key, value)
        }
    }

    protected fun stringPref(defaultValue: String = "", key: String? = null) =
        PreferenceDelegate(key, getMethod<String>(defaultValue), this::setMethod)

    protected fun floatPref(defaultValue: Float = 0f, key: String? = null) =
        PreferenceDelegate(key, getMethod(defaultValue), this::setMethod)

    protected fun booleanPref(defaultValue: Boolean = false, key: String? = null) =
        PreferenceDelegate(key, getMethod(defaultValue), this::setMethod)

    protected fun longPref(defaultValue: Long = 0, key: String? = null) =
        PreferenceDelegate(key, getMethod(defaultValue), this::setMethod)

    protected fun intPref(defaultValue: Int = 0, key: String? = null) =
        PreferenceDelegate(key, getMethod(defaultValue), this::setMethod)

    protected fun doublePref(defaultValue: Double = 0.0, key: String? = null) =
        PreferenceDelegate(key, getMethod(defaultValue), this::setMethod)

    fun removeAllPrefs() {
        prefs?.edit()?.clear()?.apply()
    }

    fun removePref(key: String) {
        // Removal and commit share one editor, so the key is removed in a single apply.
        val editor = prefs?.edit()
        editor?.remove(key)
        editor?.apply()
    }
}
