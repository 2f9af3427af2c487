/*
 * Payload-free serializable request; its single field defaults to Unit.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoEmptyReq(
    val _reserved: Unit = Unit
)
