package com.melvavik.shared.data.api.refund.converter

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.shared.data.api.refund.RefundInfo
import com.melvavik.shared.data.api.refund.RefundResponse
import com.melvavik.shared.extensions.toMinorUnits

object RefundConverter {
    /**
     * Everything except amountInCents, uuid and paymentType comes from the original transaction
     * (those three come from the refund transaction, so a partial refund reports the amount
     * refunded); paymentMethod is always CARD and transactionState is always "refunded", whatever
     * the response says.
     */
    fun fromResponse(response: RefundResponse): RefundInfo =
        RefundInfo(
            amountInCents = response.data.refundTransaction.amount.toMinorUnits(),
            clientTransactionUUID = response.data.originalTransaction.clientTransactionUUID,
            currency = OnoCurrency.value(response.data.originalTransaction.currency.orEmpty()),
            paymentMethod = PaymentType.CARD,
            tipAmount = response.data.originalTransaction.tipAmount,
            uuid = response.data.refundTransaction.uuid,
            user = response.data.originalTransaction.user,
            transactionState = "refunded",
            paymentType = response.data.refundTransaction.paymentType,
        )
}
