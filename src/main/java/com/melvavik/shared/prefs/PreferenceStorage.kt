/*
 * Defines the preference contract: seven string settings, an optional connected terminal, and ways
 * to remove one key or every key.
 */
package com.melvavik.shared.prefs

import com.melvavik.shared.data.terminal.ConnectedTerminalInfo

/**
 * Storage for app and user preferences.
 */
interface PreferenceStorage {
    var environment: String
    var integratorName: String
    var integratorUUID: String
    var secret: String
    var apiToken: String
    var onoMerchantId: String
    var refundEmail: String
    /**
     * Null means no terminal is stored or the stored one could not be read.
     */
    var terminal: ConnectedTerminalInfo?
    fun clearPreference(key: String)
    fun clearPreferences()
}
