/*
 * Top-level JSON print job; its commands list may be null.
 */
package cloud.soltatix.print.models

import com.google.gson.annotations.SerializedName

data class PrintObj(
    @SerializedName("commands") var commands: List<PrintCommand>? = null,
)
