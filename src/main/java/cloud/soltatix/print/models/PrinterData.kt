/*
 * Holds one printable value with optional styling and options; the same value can also be read as
 * Base64 image data.
 */
package cloud.soltatix.print.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.google.gson.annotations.SerializedName

data class PrinterData(
    @SerializedName("value") var value: String,
) {
    // Options
    @SerializedName("modifier") var modifier: Modifier? = null
    @SerializedName("options") var options: Options? = null

    // Helpers
    fun bitmapFromBase64(): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed input.
        val bytes = Base64.decode(value, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.count())
    }
}
