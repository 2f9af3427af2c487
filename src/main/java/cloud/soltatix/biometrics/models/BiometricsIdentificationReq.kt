/*
 * Serializable request body holding fingerprint entries, each with a UUID and template values.
 */
package cloud.soltatix.biometrics.models

import kotlinx.serialization.Serializable

@Serializable
data class BiometricsIdentificationReq(
    val fingerprints: List<FingerprintData>
)
