/*
 * Helpers for Flutter method-channel handlers: reading a required argument, where a missing key
 * throws with the key named, and replying either with a value encoded as JSON text or with a
 * success flag plus the method name. Requests carry their JSON text under the argument "json",
 * which the reply side reuses as its key.
 */
package cloud.soltatix.payments

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The cast is unchecked, so a wrong T fails where the value is used, not here. A missing key
 * throws with the key named.
 */
@Suppress("UNCHECKED_CAST")
@Throws(Exception::class)
fun <T> MethodCall.argumentOrEx(key: String): T {
    if (hasArgument(key)) {
        return argument<T>(key) as T;
    }
    else {
        throw Exception("Configuration error - missing argument "+key);
    }
}
/**
 * Throws through argumentOrEx when the call has no "json" argument; the text is returned as is,
 * not parsed.
 */
val MethodCall.json: String
    @Throws(Exception::class)
    get() {
        return argumentOrEx("json");
    }
/**
 * Puts the encoded text under "json", the same key MethodCall.json reads.
 */
inline fun <reified T> MethodChannel.Result.json(res: T) {
    success(mapOf("json" to Json.encodeToString(res)));
}

/**
 * The flag is sent as the string "true" or "false", not a boolean.
 */
fun MethodChannel.Result.ok(success:Boolean,call: MethodCall) {
    // Example: ok(true, call) for a call to method "pay" replies {"success": "true", "method":
    // "pay"}.
    success(HashMap<String, String>().apply {
        put("success", success.toString())
        put("method", call.method)
    })
}
