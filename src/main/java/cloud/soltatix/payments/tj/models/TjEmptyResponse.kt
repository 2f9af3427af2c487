/*
 * Serializable empty reply; the defaulted Unit property exists because a Kotlin data class needs a
 * parameter.
 */
package cloud.soltatix.payments.tj.models

import kotlinx.serialization.Serializable

@Serializable
internal data class TjEmptyResponse(
    val _reserved: Unit = Unit
)
