/*
 * Reads a bit from binary strings: 1-based byte, bit 8 leftmost; null if absent.
 */
package com.melvavik.ono.common.modules.tlv

object TLVUtils {
    fun getBitAtPosition(bytes: List<String>, byteIndex: Int, bitIndex: Int): Boolean? {
        return bytes.getOrNull(byteIndex - 1)?.getOrNull(8 - bitIndex)?.let { it == '1' }
    }
}
