/*
 * Turns a refund record from the shared API into the SDK's PaymentResult, and nests a ReceiptInfo
 * built from the same fields. The refund uuid is passed both inside the receipt and as the last
 * PaymentResult argument, and the currency name is also passed to the receipt as a string.
 */
package com.melvavik.payments.sdk.presentation.binding.transaction

import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.ReceiptInfo
import com.melvavik.payments.sdk.extensions.toMinorUnits
import com.melvavik.shared.data.api.refund.RefundInfo

object RefundConverter {

    /**
     * The tip is converted with toMinorUnits, narrowed to Int, and defaults to 0 when absent.
     * SupportedCurrency.valueOf throws IllegalArgumentException if the refund currency name has no
     * matching constant.
     */
    fun paymentResultFromRefundInfo(refundInfo: RefundInfo): PaymentResult {
        return PaymentResult(
            refundInfo.clientTransactionUUID,
            refundInfo.amountInCents,
            refundInfo.tipAmount?.toMinorUnits()?.toInt() ?: 0,
            when {
                // Both branches give amountInCents, so the total passed here equals the amount
                // whether or not a tip exists. The receipt below repeats the same choice.
                refundInfo.tipAmount != null -> {
                    refundInfo.amountInCents
                }
                else -> {
                    refundInfo.amountInCents
                }
            },
            SupportedCurrency.valueOf(refundInfo.currency.name),
            PaymentType.from(refundInfo.paymentMethod),
            refundInfo.user?.let {
                // Every occurrence of 'businessUUID:' is removed from the staff id, so 'b1:42'
                // with business 'b1' becomes '42'. A null staffId gives an empty string, and a
                // null user gives no staff at all.
                YocoStaff(
                    it.fullName,
                    it.staffId?.replace("${it.businessUUID}:", "").orEmpty()
                )
            },
            null,
            null,
            ReceiptInfo(
                refundInfo.amountInCents,
                refundInfo.tipAmount?.toMinorUnits()?.toInt() ?: 0,
                when {
                    refundInfo.tipAmount != null -> {
                        refundInfo.amountInCents
                    }
                    else -> {
                        refundInfo.amountInCents
                    }
                },
                PaymentType.from(refundInfo.paymentMethod),
                refundInfo.transactionState,
                null,
                null,
                null,
                null,
                refundInfo.uuid,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                refundInfo.currency.name,
            ),
            refundInfo.uuid,
        )
    }
}
