/*
 * Serializable request with no content; the defaulted Unit property exists because a Kotlin data
 * class needs one constructor parameter.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoInitReq(val _reserved: Unit = Unit)
