/*
 * Decodes a JSON string into the chosen JSONConvertable class, creating a new Gson for each call.
 */
package cloud.soltatix.util

import com.google.gson.Gson

/**
 * Gson fills T by reflection. Malformed JSON throws JsonSyntaxException.
 */
inline fun <reified T : JSONConvertable> String.toObject(): T {
    return Gson().fromJson(this, T::class.java)
}
