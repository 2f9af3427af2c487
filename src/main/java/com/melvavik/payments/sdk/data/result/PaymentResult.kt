package com.melvavik.payments.sdk.data.result

import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import java.io.Serializable

/**
 * Transaction Result
 * @param clientTransactionId: A unique identifier assigned by the developer for the transaction.
 * @param amountInCents: The amount of the payment.
 * @param currency: The currency in which the payment was made.
 * @param paymentType: The payment method.
 * @param staffMember: The staff member who performed the transaction.
 * @param userInfo Any custom data attached to this payment.
 * @param errorMessage: The error if the payment failed.
 * @param receiptInfo: Information related to receipt sharing.
 * @param transactionId : A Yoco id for the transaction.
 */
data class PaymentResult(
    val clientTransactionId: String,
    val amountInCents: Long,
    val tipInCents: Int,
    val finalAmountInCents: Long,
    val currency: SupportedCurrency,
    val paymentType: PaymentType,
    val staffMember: YocoStaff?,
    val userInfo: Map<String,Any>?,
    var errorMessage: String? = null,
    val receiptInfo: ReceiptInfo?,
    val transactionId: String?
): Serializable {
    fun toMap(): Map<String, Any> {
        // "result" comes only from errorMessage being null. Because errorMessage is a var, setting
        // it later turns the map into "failure". The key "transactionID" differs in case from the
        // property name. clientTransactionId, staffMember and receiptInfo are left out. currency
        // and paymentType become their toString() text.
        return mapOf(
            "result" to if (this.errorMessage==null) "success" else "failure",
            "amountInCents" to this.amountInCents,
            "tipInCents" to this.tipInCents,
            "finalAmountInCents" to this.finalAmountInCents,
            "currency" to this.currency.toString(),
            "paymentType" to this.paymentType.toString(),
            "transactionID" to this.transactionId,
            "userInfo" to this.userInfo
        ).filterValues { it != null } as Map<String, Any>
    }
}
