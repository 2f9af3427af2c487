/*
 * asMap turns the three fields into a string map keyed by their property names. A null value stays
 * as a null entry; it is not dropped.
 */
package com.melvavik.ono.common.miura.models

/**
 * The reader as an accessory: its model number and hardware and firmware revisions.
 */
data class OnoMiuraAccessory(
    val modelNumber: String?,
    val hardwareRevision: String?,
    val firmwareRevisionActive: String?
) {
    fun asMap(): Map<String, String?> = mapOf(
        "modelNumber" to modelNumber,
        "hardwareRevision" to hardwareRevision,
        "firmwareRevisionActive" to firmwareRevisionActive
    )
}
