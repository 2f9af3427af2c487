/*
 * Decodes a hex-string TLV packet with the EMV decoder and picks the first element whose tag hex
 * matches the requested tag. It can return that element's decoded text or its value bytes as
 * 8-character binary strings. When no element matches, both methods return null.
 */
package com.melvavik.ono.android.modules.tlv

import com.melvavik.ono.common.modules.tlv.TLVDecoderServiceProtocol
import io.github.binaryfoo.DecodedData
import io.github.binaryfoo.RootDecoder

class TLVDecoderService : TLVDecoderServiceProtocol() {
    val TAG = "OnoSDK> TLVDecoderService>"
    /**
     * Parse a TLV packet and extract a single data element from it.
     *
     * This method takes a string representation of hex bytes and returns the decoded value of the element with the specified tag.
     *
     * @param tlv The TLV packet to be parsed.
     * @param tag The tag (in hex) of the element that's to be extracted.
     * @param asAscii Not used.
     * @return The data extracted from the TLV packet.
     */
    override fun extractHexStringFromTLV(tlv: String, tag: String, asAscii: Boolean?): String? {
        val results: List<DecodedData> = RootDecoder().decode(tlv, "EMV", "constructed")
        // The tag match is exact string equality, so the caller's tag must be in the same hex form
        // the decoder produces.
        val decodedData: DecodedData? = results.filter { it.tag?.hexString == tag }.firstOrNull()
        return decodedData?.fullDecodedData
    }

    /**
     * Parse a TLV packet and extract a bitwise representation of the data value with the given tag.
     *
     * @param tlv The TLV packet to be parsed.
     * @param tag The tag (in hex) of the element that's to be extracted.
     * @return The bitwise data values extracted from the TLV packet.
     */
    override fun extractBinaryStringListFromTLV(tlv: String, tag: String): List<String>? {
        val results: List<DecodedData> = RootDecoder().decode(tlv, "EMV", "constructed")
        val decodedData: DecodedData? = results.filter { it.tag?.hexString == tag }.firstOrNull()
        // Masking with 0xFF makes each byte unsigned before it is converted to binary. For
        // example, 0x05 becomes "101" and is then padded to "00000101", and 0x80 becomes
        // "10000000".
        return decodedData?.tlv?.value?.map { it.toInt().and(0xFF).toString(2) }?.map { it.padStart(8, '0') }
    }

}
