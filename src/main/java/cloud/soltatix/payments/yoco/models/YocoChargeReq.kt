/*
 * A serializable charge request carrying the amount and optional tip in cents, payment type,
 * currency, and optional bill, receipt, note, user and staff details.
 */
package cloud.soltatix.payments.yoco.models

import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import kotlinx.serialization.Serializable

/**
 * Only userInfo and staffMember are var, so they can be reassigned after construction; all other
 * fields stay fixed once built.
 */
@Serializable
data class YocoChargeReq(
    val uuid: String,
    val amountInCents: Long,
    val tipAmountInCents: Int?,
    val askForTipOnCardMachine: Boolean,
    val paymentType: PaymentType,
    val currency: SupportedCurrency,
    val billId: String?,
    val receiptNumber: String?,
    val note: String?,
    var userInfo: Map<String, String>?,
    var staffMember: YocoStaffNew?
)
