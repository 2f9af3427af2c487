/*
 * Serializable response wrapping a single boolean result.
 */
package cloud.soltatix.biometrics.models

import kotlinx.serialization.Serializable

@Serializable
data class BiometricsIdentificationRes(
    val result: Boolean
)
