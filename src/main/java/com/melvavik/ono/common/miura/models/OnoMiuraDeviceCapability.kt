/*
 * Holds one named device capability, whose value may be null, and turns it into a string map.
 */
package com.melvavik.ono.common.miura.models

data class OnoMiuraDeviceCapability(
    val name: String,
    val value: String?,
) {
    fun asMap(): Map<String, String> {
        // A null value leaves out the "value" key, so the map has only "name".
        return value?.let {
            mapOf(
                "name" to name,
                "value" to it
            )
        } ?: mapOf(
            "name" to name
        )
    }
}
