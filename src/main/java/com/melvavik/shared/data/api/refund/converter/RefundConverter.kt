package com.melvavik.shared.data.api.refund.converter

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.shared.data.api.refund.RefundInfo
import com.melvavik.shared.data.api.refund.RefundResponse
import com.melvavik.shared.extensions.toMinorUnits

object RefundConverter {
    /**
     * Everything except refundTransactionId and originalPaymentType comes from the original
     * transaction; paymentType is always CARD and status is always "refunded", whatever the
     * response says.
     */
    fun fromResponse(response: RefundResponse): RefundInfo =
        RefundInfo(
            amount = response.data.originalTransaction.amount.toMinorUnits(),
            transactionId = response.data.originalTransaction.clientTransactionUUID,
            currency = OnoCurrency.value(response.data.originalTransaction.currency),
            paymentType = PaymentType.CARD,
            tipAmount = response.data.originalTransaction.tipAmount,
            refundTransactionId = response.data.refundTransaction.uuid,
            user = response.data.originalTransaction.user,
            status = "refunded",
            originalPaymentType = response.data.refundTransaction.paymentType,
        )
}
