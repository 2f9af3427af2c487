/*
 * Provides an encrypted SharedPreferences store and moves entries from a plain SharedPreferences
 * into it. Both functions open the same named encrypted file, so values written by the migration
 * are what a later call to shared returns.
 */
package com.melvavik.ono.android.modules.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecureSharedPreferences {
    companion object {
        /**
         * A new AES256-GCM master key handle is built on every call. Preference names use
         * AES256-SIV, which is deterministic, so the same name always encrypts the same way and
         * lookups by name work.
         */
        fun shared(context: Context): SharedPreferences {
            val mainKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            return EncryptedSharedPreferences.create(context,"secret_shared_prefs",
                mainKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        }

        fun migrate(context: Context, sharedPreferences: SharedPreferences) {
            val editor = shared(context).edit()
            // Each entry is written to the encrypted store before its plain copy is removed.
            for ((name, value) in sharedPreferences.all) {
                if (value is Int) editor.putInt(name, value).commit()
                else if (value is Boolean) editor.putBoolean(name, value).commit()
                else if (value is Long) editor.putLong(name, value).commit()
                else if (value is Float) editor.putFloat(name, value).commit()
                else if (value is Set<*> ) editor.putStringSet(name, value as Set<String?>?).commit()
                else editor.putString(name, value as String).commit()
                // remove values individually
                sharedPreferences.edit().remove(name).apply()
            }
        }
    }
}
