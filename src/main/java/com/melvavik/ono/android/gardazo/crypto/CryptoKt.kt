/*
 * Converts between hex strings and byte arrays, rejecting odd-length input and zero-padding each
 * output byte.
 */
@file:JvmName("CryptoKt")

package com.melvavik.ono.android.gardazo.crypto

fun String.decodeHex() = this.also {
    check(length % 2 == 0) { "Must have an even length" }
}.chunked(2)
    .map { it.toInt(16).toByte() }
    .toByteArray()

fun ByteArray.encodeHex() =
    joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
