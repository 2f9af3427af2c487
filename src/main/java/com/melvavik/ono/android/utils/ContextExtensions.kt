/*
 * Reads a raw resource into a buffer sized by available(), decodes it with the default charset,
 * then re-encodes it as UTF-8.
 */
package com.melvavik.ono.android.utils

import android.content.Context
import java.nio.charset.Charset

fun Context.readRawResourceBytes(id: Int): ByteArray {
    val inputStream = resources.openRawResource(id)

    val b = ByteArray(inputStream.available())
    inputStream.read(b)
    val js = String(b)

    return js.toByteArray(charset = Charset.forName("utf-8"))
}
