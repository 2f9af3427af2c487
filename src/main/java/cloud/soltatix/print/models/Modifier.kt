/*
 * Holds text styling read from JSON and derives an alignment index and a three-byte font scale
 * command from it.
 */
package cloud.soltatix.print.models

import com.google.gson.annotations.SerializedName

data class Modifier(
    @SerializedName("bold")
    var isBold: Boolean = false,
    @SerializedName("underline")
    var isUnderline: Boolean = false,
    @SerializedName("inverted")
    var isInverted: Boolean = false,
    @SerializedName("align")
    var align: String = "left",
    @SerializedName("fontSize")
    var fontSize: Int = 0,
    @SerializedName("fontWidth")
    var fontWidth: Int = 0,
    @SerializedName("fontHeight")
    var fontHeight: Int = 0,
    @SerializedName("width")
    var width: Double = 0.0
){
    val alignColumn: Int
        get() {
            // Unrecognised align values fall back to 0, the same as "left".
            return if(align == "right") {
                2
            }else if(align == "center"){
                1
            }else{
                0
            }
        }

    val fontScale: ByteArray
        get() {
            // The getter resets a width or height of 0 or above 8 to 1, changing the stored field.
            if(fontWidth == 0 || fontWidth > 8){
                fontWidth = 1
            }
            if(fontHeight == 0 || fontHeight > 8){
                fontHeight = 1
            }
            // Width 2 and height 3 give (1 shl 4) or 2 = 0x12.
            return byteArrayOf(0x1D, 0x21, (((fontWidth-1) shl 4) or (fontHeight-1)).toByte())
        }
}
