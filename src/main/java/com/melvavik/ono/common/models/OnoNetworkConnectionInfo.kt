/*
 * Describes a device's network connection and flattens it into a string map with four fixed keys.
 */
package com.melvavik.ono.common.models

import com.melvavik.ono.common.enums.NetworkConnectionType

data class OnoNetworkConnectionInfo(
    val networkType: NetworkConnectionType,
    val carrierName: String?,
    val signalStrength: Int,
    val connectionType: String
){

    /**
     * A null carrierName is not left out; toString turns it into the text "null" in the map.
     */
    fun getMappedData(): Map<String, String> {
        return mapOf(
            "networkType" to networkType.name,
            "signalStrength" to signalStrength.toString(),
            "carrierName" to carrierName.toString(),
            "connectionType" to connectionType
        )
    }
}
