/*
 * Gives implementing types a default toJSON that serializes the whole object with a fresh Gson
 * instance.
 */
package cloud.soltatix.util

import com.google.gson.Gson

interface JSONConvertable {
    fun toJSON(): String = Gson().toJson(this)
}
