/*
 * Serializable lookup response holding a request code plus optional result code, payment results
 * and error message.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class IntegratorTransactionLookupRes(
    val requestCode: Int,
    val resultCode: Int?,
    val paymentResults: List<PaymentResultNew>?,
    val errorMessage: String?
)
