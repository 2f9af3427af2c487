/*
 * One JSON print command: a name, optional single data and optional per-column data.
 */
package cloud.soltatix.print.models

import com.google.gson.annotations.SerializedName

data class PrintCommand(
    @SerializedName("name") var name: String? = null,
    @SerializedName("data") var data: PrinterData? = null,
    @SerializedName("columns") var columns: List<PrinterData>? = null
)
