/*
 * Holds options read from JSON and maps the correction letter and the width name to integer codes.
 */
package cloud.soltatix.print.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class Options(
    @SerializedName("correction") var correction: String = "L",
    @SerializedName("size") var size: Int = 0,
    @SerializedName("width") var widthName: String? = "MEDIUM",
    @SerializedName("height") var height: Int = 0,
    @SerializedName("text") var textPosition: Int = 0,
){
    val errorCorrectionAsInt: Int
        get() {
            var c = 0
            // Only the first character counts; an unrecognised letter gives 0 like 'L', and an
            // empty string throws.
            when(correction[0]){
                'L' -> c = 0
                'M' -> c = 1
                'Q' -> c = 2
                'H' -> c = 3
            }
            return c
        }

    val widthAsInt: Int
    get() {
        // Null, unknown names and SMALL all give 2; matching ignores case.
        return when((widthName ?: "").uppercase(Locale.ROOT)){
                "SMALL" -> 2
                "MEDIUM" -> 3
                "LARGE" -> 4
                "XLARGE" -> 5
                "XXLARGE" -> 6
                else -> 2
            }
        }
}
