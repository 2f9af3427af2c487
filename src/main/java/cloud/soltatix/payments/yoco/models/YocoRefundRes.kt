/*
 * Refund response as a kotlinx-serializable record of identifier, codes and an optional payment
 * result.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoRefundRes(
    val uuid: String,
    val requestCode: Int,
    val resultCode: Int,
    val paymentResult: PaymentResultNew?,
)
