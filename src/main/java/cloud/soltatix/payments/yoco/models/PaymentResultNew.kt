/*
 * Holds one payment's cent amounts, tip, currency and type, plus a nullable receipt, transaction
 * id and error text, as a kotlinx-serializable value.
 */
package cloud.soltatix.payments.yoco.models

import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import kotlinx.serialization.Serializable

/**
 * Only staffMember and userInfo are var, so they can be reassigned after construction.
 */
@Serializable
data class PaymentResultNew(
    val clientTransactionId: String,
    val amountInCents: Long,
    val tipInCents: Int,
    val finalAmountInCents: Long,
    val currency: SupportedCurrency,
    val paymentType: PaymentType,
    val receiptInfo: ReceiptInfoNew?,
    val transactionId: String?,
    val errorMessage: String?,
    var staffMember: YocoStaffNew?,
    var userInfo: Map<String, String>?,
)
