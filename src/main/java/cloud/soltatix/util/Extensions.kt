/*
 * Helpers shared by method-channel handlers and USB intent receivers. argumentOrEx reads an
 * argument by key and throws only when the key is absent, and getJson relies on it for the "json"
 * argument. Replies go out as a JSON-text map through json or as a success map through ok.
 * getUsbDevice takes the UsbDevice extra from a USB intent.
 */
package cloud.soltatix.util

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Throws only when the key is absent. A present null value is returned as null. The cast is
 * unchecked, so a wrong type fails later at the caller.
 */
@Throws(Exception::class)
fun <T : Any?> MethodCall.argumentOrEx(key: String): T {
    if (!hasArgument(key)) {
        throw Exception("Configuration error - missing argument $key")
    }
    @Suppress("UNCHECKED_CAST")
    return this.argument<T>(key) as T;
}

/**
 * Throws when the call has no "json" argument; the string is not parsed here.
 */
fun MethodCall.getJson() = argumentOrEx<String>("json")

/**
 * Reply is a single-entry map {"json": text}. Reified T lets kotlinx.serialization find the
 * serializer.
 */
inline fun <reified T> MethodChannel.Result.json(res: T) {
    success(mapOf("json" to Json.encodeToString(res)))
}

fun MethodChannel.Result.ok(success: Boolean, call: MethodCall) {
    // success is sent as the string "true" or "false", not as a boolean.
    this.success(hashMapOf("success" to success.toString(), "method" to call.method))
}

/**
 * Returns null when the intent carries no device extra.
 */
fun Intent.getUsbDevice(): UsbDevice? {
    // The typed overload exists from API 33. Older versions use the untyped one.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
    else
        getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
}
