/*
 * Encodes a bitmap as a Base64 string of its JPEG bytes at quality 100, built in memory, and logs
 * any IOException.
 */
package com.melvavik.payments.sdk.extensions

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

import timber.log.Timber

internal fun Bitmap.toBase64(): String {
    val outputStream = ByteArrayOutputStream()

    try {
        this.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    } catch (ex: IOException) {

        Timber.tag("I-YocoSDK>").e(ex, "Bitmap.toBase64")
    } finally {
        try {
            outputStream.flush()
            outputStream.close()
        } catch (ex: IOException) {
            Timber.tag("I-YocoSDK>").e(ex, "Bitmap.toBase64")
        }
    }

    // Reached only after an IOException was logged, so callers get an empty string, not an
    // exception.
    return ""
}
