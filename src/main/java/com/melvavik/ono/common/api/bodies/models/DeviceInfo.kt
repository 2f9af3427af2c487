/*
 * Reads device manufacturer, model and OS from the logger's global metadata and exposes them as a
 * fixed four-key string map.
 */
package com.melvavik.ono.common.api.bodies.models

import com.melvavik.ono.common.logging.Logger

internal data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val os: String,
    val osVersion: String,
) {
    companion object {
        /**
         * If any of the four keys is missing or is not a String, its cast throws, so the global
         * metadata must be populated first.
         */
        fun construct(): DeviceInfo {
            val globalMetadata = Logger.globalMetadata
            val manufacturer = globalMetadata[Logger.KEY_DEVICE_MANUFACTURER] as String
            val model = globalMetadata[Logger.KEY_DEVICE_MODEL] as String
            val os = globalMetadata[Logger.KEY_OS_NAME] as String
            val osVersion = globalMetadata[Logger.KEY_OS_VERSION] as String
            return DeviceInfo(manufacturer, model, os, osVersion)
        }
    }

    fun getMappedData(): Map<String, String> {
        return mapOf(
            "manufacturer" to manufacturer,
            "model" to model,
            "os" to os,
            "osVersion" to osVersion
        )
    }
}
