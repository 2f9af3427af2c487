/*
 * Declares TLV lookups by tag: one returns a hex or ASCII value, the other a binary-string list.
 */
package com.melvavik.ono.common.modules.tlv

abstract class TLVDecoderServiceProtocol {
    abstract fun extractHexStringFromTLV(tlv: String, tag: String, asAscii: Boolean? = false): String?
    abstract fun extractBinaryStringListFromTLV(tlv: String, tag: String): List<String>?
}
