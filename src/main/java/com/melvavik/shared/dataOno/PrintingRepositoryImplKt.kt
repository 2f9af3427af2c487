/*
 * Encodes a Bitmap as PNG bytes in memory, for the signature field of a receipt print request, and
 * closes the stream afterwards.
 */
package com.melvavik.shared.dataOno

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.IOException

fun Bitmap.toByteArray(): ByteArray {
    var byteArrayOutputStream: ByteArrayOutputStream? = null
    return try {
        byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 is ignored.
        this.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        byteArrayOutputStream.toByteArray()
    } finally {
        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close()
            } catch (e: IOException) {
                // closing an in-memory stream failed; nothing to release
            }
        }
    }
}
