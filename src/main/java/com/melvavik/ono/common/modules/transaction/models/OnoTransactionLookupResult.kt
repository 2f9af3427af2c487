package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_APPROVED
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_APPROVED_CONFIRMED
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_CANCELLED
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_DECLINED
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_ERROR
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_PENDING
import com.melvavik.ono.common.modules.transaction.ChargeResult.CHARGE_REVERSED
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode.Z1_UPDATE_REQUIRED
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.models.SwitchReject.AuthorizationFailed
import com.melvavik.ono.common.modules.transaction.models.SwitchReject.TerminalUpdateRequired
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails.ChargeCancelled
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails.ChargeDeclined
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails.ChargeError
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails.ChargeReversed
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails.UnhandledChargeResult
import com.melvavik.ono.common.utils.Messages

/**
 * @param amountInCents Actual complete amount charged.
 * @param displayAmount Formatted amountInCents text for display. This field is primarily for direct UI consumption on devices on which developers plan only to show the value of this field.
 * Web clients may choose not to present value of this field and instead convert amountInCents to desired display currency locally and/or presenting display value in displayAmount field using their own implementation.
 * Please don't display this value unless you know what you are doing.
 * @param clientTransactionId A client-chosen transaction ID.
 * @param switchTransactionId The transaction ID assigned to the transaction by the switch.
 * @param errorDetails User-relevant Message explaining why the transaction failed. This is populated unless the chargeResult is [ChargeResult.CHARGE_APPROVED_CONFIRMED].
 * @param fullOnoTransactionResult The result this lookup result was built from.
 */
data class OnoTransactionLookupResult(
    val currency: OnoCurrency,
    val amountInCents: Long,
    val displayAmount: String?,
    val paymentType: PaymentType,
    val chargeResult: ChargeResult,
    val clientTransactionId: String,
    val switchTransactionId: String,
    val errorDetails: ErrorDetails?,
    val fullOnoTransactionResult: OnoTransactionResult
) {
    companion object {

        /**
         * @param clientTransactionId is used when [OnoTransactionResult.clientTransactionId] is null.
         * @throws [ErrorDetails]
         */
        @Throws(ErrorDetails::class)
        fun fromOnoTransactionResult(
            clientTransactionId: String, onoChargeResponse: OnoTransactionResult
        ): OnoTransactionLookupResult {

            // Every path in this block returns or throws. So the throw after it runs only when the
            // response has no currency.
            onoChargeResponse.currency?.let { onoCurrency ->
                val currency = OnoCurrency.valueOrNull(onoCurrency.name) ?: throw Invalid.Currency(onoCurrency.name)
                // A missing amount is rejected rather than treated as zero.
                val amountInCents = onoChargeResponse.amountInCents
                    ?: throw Invalid.Amount(null)
                // An unrecognised charge result string fails the whole conversion instead of
                // mapping to a fallback state.
                val originalChargeResult = ChargeResult.fromStringValue(onoChargeResponse.chargeResult)
                    ?: throw UnhandledChargeResult(
                        onoChargeResponse.chargeResult, onoChargeResponse.errorMessage
                    )
                // Only CHARGE_APPROVED is rewritten. CHARGE_APPROVED_CONFIRMED passes through
                // unchanged.
                val chargeResult = if (originalChargeResult == ChargeResult.CHARGE_APPROVED) {
                    // An approved result from a lookup is treated as pending
                    ChargeResult.CHARGE_PENDING
                } else originalChargeResult

                // The message comes from the response's error message first, then its charge
                // result message, then a generic translated unknown-error text.
                val errorMessage = onoChargeResponse.errorMessage
                    ?: onoChargeResponse.chargeResultMessage
                    ?: Messages.Error.UNKNOWN_ERROR_OCCURRED.translated()

                // A pending charge gets an in-progress ChargeError, so errorDetails is null only
                // for CHARGE_APPROVED_CONFIRMED.
                val errorDetails = when (chargeResult) {
                    CHARGE_APPROVED,
                    CHARGE_PENDING -> ChargeError(Messages.Error.CHARGE_IN_PROGRESS.toString())
                    CHARGE_APPROVED_CONFIRMED -> null
                    CHARGE_DECLINED -> ChargeDeclined(errorMessage)
                    CHARGE_CANCELLED -> ChargeCancelled(errorMessage)
                    CHARGE_REVERSED -> ChargeReversed(errorMessage)
                    CHARGE_ERROR -> {
                        // With no ISO code the failure stays a generic ChargeError. The Z1 code
                        // means the terminal needs an update, and any other code becomes
                        // AuthorizationFailed.
                        when (val isoResponseCode = onoChargeResponse.isoResponseCode) {
                            null -> ChargeError(errorMessage)
                            Z1_UPDATE_REQUIRED.code -> TerminalUpdateRequired(isoResponseCode)
                            else -> {
                                // Codes missing from the translatable map fall back to the
                                // response's error message.
                                AuthorizationFailed(
                                    isoResponseCode,
                                    IsoResponseCode.responseCodeTranslatableMap.getOrElse(isoResponseCode) { errorMessage.unaryMinus() }
                                )
                            }
                        }
                    }
                }

                // Payment type is always CARD. The response's client transaction ID is used first,
                // and the argument only when that is null.
                return OnoTransactionLookupResult(
                    currency = currency,
                    amountInCents = amountInCents,
                    displayAmount = onoChargeResponse.displayAmount,
                    paymentType = PaymentType.CARD,
                    chargeResult = chargeResult,
                    switchTransactionId = onoChargeResponse.switchTransactionId,
                    clientTransactionId = onoChargeResponse.clientTransactionId ?: clientTransactionId,
                    errorDetails = errorDetails,
                    fullOnoTransactionResult = onoChargeResponse
                )
            }

            throw Invalid.Currency(onoChargeResponse.currency?.name)
        }
    }

    /**
     * This is rebuilt on every access. It is declared outside the constructor, so it is not part
     * of equals or copy.
     */
    val receiptInfo get() = OnoReceiptInfo.fromOnoTransactionResult(fullOnoTransactionResult)
}
