/*
 * Holds the reader's charging status and battery level, which asMap keys by property name. For
 * example, chargingStatus 0 gives shouldStayConnected false and 1 gives true; a negative status
 * also gives false.
 */
package com.melvavik.ono.common.miura.models

/**
 * The reader's battery: a charging status above 0 means it is on external power.
 */
data class OnoMiuraBatteryStatus(
    val chargingStatus: Int,
    val batteryLevel: Int
) {
    /**
     * A reader on external power stays connected when the status checks end; one on its battery
     * is let go.
     */
    val shouldStayConnected: Boolean
        get() = chargingStatus > 0

    fun asMap(): Map<String, Int> = mapOf(
        "chargingStatus" to chargingStatus,
        "batteryLevel" to batteryLevel
    )
}
