/*
 * Backs the preference contract with one Android SharedPreferences file, where the string
 * properties delegate to stringPref() from the PreferencesHelper base and the terminal is kept as
 * Gson JSON under a single key.
 */
package com.melvavik.shared.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvavik.shared.data.terminal.ConnectedTerminalInfo

class PreferenceStorageImpl(context: Context) : PreferencesHelper(context, PREFS_FILE),
    PreferenceStorage {

    override var environment by stringPref()
    override var secret by stringPref()
    override var apiToken by stringPref()
    override var onoMerchantId by stringPref()
    override var integratorName by stringPref()
    override var integratorUUID by stringPref()
    override var refundEmail by stringPref()

    override var terminal: ConnectedTerminalInfo?
        get() {
            var value: ConnectedTerminalInfo? = null
            try {
                val gson = Gson()
                // With no stored string, plain let hands null to Gson, whose fromJson returns
                // null, so the getter yields null, as it does for any parse failure.
                value = prefs?.getString(TERMINAL, null).let {
                    gson.fromJson<ConnectedTerminalInfo>(
                        it,
                        object : TypeToken<ConnectedTerminalInfo>() {}.type
                    )
                }
            } catch (e: Exception) {
                // Unreadable stored terminal data is treated as no terminal
            }
            return value
        }
        set(value) {
            // Writing null stores the JSON text null, which the getter parses back to null;
            // apply() writes asynchronously.
            prefs?.edit()?.apply {
                this?.putString(TERMINAL, Gson().toJson(value))
            }?.apply()
        }

    override fun clearPreference(key: String) = removePref(key)
    override fun clearPreferences() = removeAllPrefs()

    companion object {
        private const val PREFS_FILE = "com.melvavik.payment_prefs"
        // Raw key of the terminal JSON, so clearPreference with this value removes only the stored
        // terminal.
        private const val TERMINAL = "terminal"
    }
}
