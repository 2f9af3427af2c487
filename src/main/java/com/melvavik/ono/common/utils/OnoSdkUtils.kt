/*
 * Converts between bytes and hex or UTF-8 text, computes a capped retry delay, and capitalises
 * strings.
 */
package com.melvavik.ono.common.utils

import kotlin.math.pow

object OnoSdkUtils {

    fun byteArrayToHexString(byteArray: ByteArray): String {
        // toUByte keeps bytes 0x80 to 0xFF positive, so -1 gives "ff"; output is lowercase.
        return byteArray.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
    }

    fun hexStringToByteArray(hexString: String): ByteArray {
        // Odd-length input leaves a one-digit last chunk.
        return hexString.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    fun asciiStringToByteArray(string: String): ByteArray {
        return string.encodeToByteArray()
    }

    fun byteArrayToAsciiString(byteArray: ByteArray): String {
        return byteArray.decodeToString()
    }

    fun rejectAttemptDelayInSecond( attempt: Int): Int {
        // Doubles per attempt, so attempt 3 gives 8; above 7 it stays at 128, which is 2 to the
        // 7th.
        return if (attempt > 7) 128 else 2.toDouble().pow(attempt.toDouble()).toInt()
    }

    fun String.capitalise(): String {

        if (this.isNotEmpty()) {
            val char = this[0]

            // Uses titlecase, which for some characters differs from uppercase.
            val capital: String = if (char.isLowerCase()) {
                char.titlecase()
            } else char.toString()

            return capital + this.substring(1)
        }
        return this

    }

}
