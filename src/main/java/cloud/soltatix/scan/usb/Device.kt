/*
 * Describes one USB device as a Gson-serializable record. Each SerializedName matches its property
 * name, so the JSON keys stay fixed even if a property is later renamed.
 */
package cloud.soltatix.scan.usb

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("vendorId") val vendorId: Int,
    @SerializedName("productId") val productId: Int,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("productName") val productName: String,
    @SerializedName("manufacturerName") val manufacturerName: String,
    @SerializedName("hasPermissions") val hasPermissions: Boolean,
    @SerializedName("vendorIsRecognized") val vendorIsRecognized: Boolean,
    @SerializedName("productIsSupported") val productIsSupported: Boolean,
    @SerializedName("requiresConfig") val requiresConfig: Boolean,
    @SerializedName("serialNumber") val serialNumber: String,
)
