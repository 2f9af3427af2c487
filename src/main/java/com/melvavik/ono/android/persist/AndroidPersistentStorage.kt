/*
 * Keeps string values in SharedPreferences as two entries per key: key.value holds the value and
 * key.date holds the write time in epoch seconds. put stamps both entries, remove deletes both,
 * and clearExpired drops keys whose age exceeds expiry.
 */
package com.melvavik.ono.android.persist

import android.content.Context
import android.content.SharedPreferences
import com.melvavik.ono.common.persist.IPersistentStorage
import java.util.Date

/**
 * For entries a.value and a.date this yields {a}, so date entries never appear as keys.
 */
fun Collection<String>.toKeys(): Set<String> {
    return filter { it.endsWith(".value") }.map { it.replace(".value", "") }.toSet()
}

fun String.isDate() = this.endsWith(".date")

fun String.dotValue() = "${this}.value"
fun String.dotDate() = "${this}.date"

class AndroidPersistentStorage constructor(
        context: Context,
        override var expiry: Long? = Long.MAX_VALUE
) : IPersistentStorage {

    private val delegate: SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)

    override fun remove(key: String) {
        delegate.edit().remove(key.dotValue()).remove(key.dotDate()).apply()
    }

    override fun keys(): Set<String> = delegate.all.keys.map { it.toString() }.toKeys()

    /**
     * A missing date reads as 0, so that key counts as written at the epoch.
     */
    override fun timestamp(key: String): Long? = delegate.getString(key.dotDate(), "0")?.toLong()

    override fun get(key: String) = delegate.getString(key.dotValue(), null)

    override fun put(key: String, value: String) {
        delegate
                .edit()
                .putString(key.dotValue(), value)
                .putString(key.dotDate(), (Date().time / 1000).toString())
                .apply()
    }

    override fun clearExpired() {
        keys().forEach { key ->
            val elapsed = Date().time / 1000 - (timestamp(key) ?: 0L)
            // With expiry 3600 and a key stamped at 1000, a check at 4700 gives an elapsed time of
            // 3700 and removes it.
            if (elapsed > expiry!!) {
                remove(key)
            }
        }
    }
}
