/*
 * Serializable charge response: identifier, request and result codes, nullable payment result.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoChargeRes(
    val uuid: String,
    val requestCode: Int,
    val resultCode: Int,
    val paymentResult: PaymentResultNew?
)
