/*
 * Converts between console text and the plain Kotlin values that Flutter's standard codec carries.
 * parse turns JSON text into nested mutable maps, lists, numbers, booleans and strings, and show
 * writes such values, along with typed arrays and enums, back as compact text for the console's
 * output.
 */
package cloud.soltatix.start

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** JSON typed at the console as the values Dart's codec sends, and decoded values back as text. */
object Values {
    fun parse(text: String?): Any? {
        // Null or blank text gives null instead of a JSON error, and nextValue reads only the
        // first JSON value in the text.
        if (text.isNullOrBlank()) return null
        return fromJson(JSONTokener(text).nextValue())
    }

    /**
     * Works recursively through objects and arrays. For example 7 becomes an Int and 5000000000
     * stays a Long, while a Double passes through unchanged.
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL, null -> null
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }.toMutableMap()
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }.toMutableList()
        // Dart sends an int that fits 32 bits as an int, a larger one as a long
        is Int, is Long -> (value as Number).toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        else -> value
    }

    /**
     * Map keys are always written as quoted strings. A byte array is shown only by its size, as in
     * bytes(3), so a large payload takes up a single short token.
     */
    fun show(value: Any?): String = when (value) {
        null -> "null"
        is String -> JSONObject.quote(value)
        is Number, is Boolean -> value.toString()
        is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${show(it.key.toString())}:${show(it.value)}" }
        is List<*> -> value.joinToString(",", "[", "]") { show(it) }
        is ByteArray -> "bytes(${value.size})"
        is IntArray -> value.toList().toString()
        is LongArray -> value.toList().toString()
        is DoubleArray -> value.toList().toString()
        is Enum<*> -> value.name
        else -> value.toString()
    }
}
