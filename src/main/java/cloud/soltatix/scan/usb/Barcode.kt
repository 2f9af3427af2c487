/*
 * Holds a scanned barcode's text and symbology, built either from a plain string or from a
 * fixed-layout byte record, with a helper that renders the text as hex.
 */
package cloud.soltatix.scan.usb

import kotlin.text.Charsets

class Barcode {

    var code: String = ""
    var symbol: String? = null

    override fun toString() = code

    fun codeAsHex() = stringToHex(code)

    companion object {

        // Byte 1 holds the code length, the code starts at byte 2 and the symbology is at byte 62.
        @JvmStatic
        fun barcodeFromBytes(data: ByteArray, offset: Int, count: Int): Barcode {
            val barcode = Barcode()
            barcode.code = ""

            val code_len = data[offset + 1]
            // With offset 0 and data[1] = 5, bytes 2 through 6 are decoded as UTF-8.
            barcode.code = String(data, offset + 2, code_len.toInt(), Charsets.UTF_8)
            // Stores the decimal text of the signed byte, so a byte of 0x41 gives "65".
            barcode.symbol = data[offset + 2 + 60].toString()

            return barcode
        }

        fun stringToHex(string: String): String {
            val result = StringBuilder()

            result.append("0x")
            val bytes = string.toCharArray()
            for (bit in bytes) {
                // Each UTF-16 char becomes at least two uppercase hex digits, so "AB" yields
                // "0x4142".
                val value = String.format("%02X", bit.code)
                result.append(value)
            }

            return result.toString()
        }

        fun barcodeFromString(code: String): Barcode {
            val barcode = Barcode()
            barcode.code = code
            barcode.symbol = ""
            return barcode
        }
    }
}
