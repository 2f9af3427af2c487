/*
 * Describes a printer's identity and connection details, with every field nullable and named by
 * its JSON key, and marks the class as JSONConvertable.
 */
package cloud.soltatix.print.models

import cloud.soltatix.util.JSONConvertable

import com.google.gson.annotations.SerializedName

data class Printer(
    @SerializedName("type") var type: String? = null,
    @SerializedName("make") var make: String? = null,
    @SerializedName("model") var model: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("mac") var mac: String? = null,
    @SerializedName("serialNumber") var serialNumber: String? = null,
): JSONConvertable
