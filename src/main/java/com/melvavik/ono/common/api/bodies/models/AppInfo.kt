/*
 * Builds a snapshot of app and SDK identity from the logger's global metadata, then flattens it
 * into a string map for request bodies. construct reads the metadata at call time, so it must run
 * after that metadata is filled in.
 */
package com.melvavik.ono.common.api.bodies.models

import com.melvavik.ono.common.logging.Logger

internal data class AppInfo(
    val appName: String,
    val appVersion: String,
    val sdkName: String,
    val sdkVersion: String,
    val integratorAppVersion: String?
) {
    companion object {
        /**
         * Every key except the integrator version must hold a String, because a missing or
         * differently typed value makes its cast throw.
         */
        fun construct(): AppInfo {
            val globalMetadata = Logger.globalMetadata
            val appName = globalMetadata[Logger.KEY_APP_PACKAGE_NAME] as String
            val appVersion = globalMetadata[Logger.KEY_APP_VERSION] as String
            val sdkName = "OnoSDK"
            val sdkVersion = globalMetadata[Logger.KEY_ONO_SDK_VERSION] as String
            val integratorAppVersion =
                globalMetadata[Logger.KEY_INTEGRATOR_APP_VERSION] as String?
            return AppInfo(appName, appVersion, sdkName, sdkVersion, integratorAppVersion)
        }
    }

    fun getMappedData(): Map<String, String> {
        val mappedData = mutableMapOf(
            "appName" to appName,
            "appVersion" to appVersion,
            "sdkName" to sdkName,
            "sdkVersion" to sdkVersion
        )
        // The key is left out instead of being set to null, which keeps the result a Map<String,
        // String>.
        integratorAppVersion?.let {
            mappedData["integratorAppVersion"] = it
        }
        return mappedData.toMap()
    }
}
