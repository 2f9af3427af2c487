/*
 * Carries the answer to one Epson call; Gson names its fields type, success, message, content and
 * status, and message, content and status default to null.
 */
package cloud.soltatix.print.epson_epos

import cloud.soltatix.util.JSONConvertable
import com.google.gson.annotations.SerializedName

data class EpsonEposPrinterResult(
        @SerializedName("type")
        var type: String,
        @SerializedName("success")
        var success: Boolean,
        @SerializedName("message")
        var message: String? = null,
        @SerializedName("content")
        var content: Any? = null,
        @SerializedName("status")
        var status: Map<String, Int>? = null) : JSONConvertable
