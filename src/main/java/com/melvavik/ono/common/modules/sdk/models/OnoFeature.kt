/*
 * Serializable record of whether a feature type is enabled, with a nullable business UUID and
 * optional per-platform minimum version strings.
 */
package com.melvavik.ono.common.modules.sdk.models

import kotlinx.serialization.Serializable

@Serializable
data class OnoFeature(
    val businessUUID: String?,
    val featureType: String,
    val enabled: Boolean,
    val enableOnVersions: MinimumEnabledVersion? = null
) {

    @Serializable
    data class MinimumEnabledVersion(
        val minAndroidAppVersion: String,
        val minAndroidVersion: String,
        val minIOSAppVersion: String,
        val minIOSVersion: String,
        val minPortalVersion: String
    )
}
