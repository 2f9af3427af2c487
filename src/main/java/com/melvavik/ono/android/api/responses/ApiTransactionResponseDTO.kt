/*
 * Mirrors a transaction response as mutable nested objects and converts it into the shared
 * OnoTransactionResult model. Payment info holds card or Masterpass details, and each of these can
 * hold a card. Conversion runs top-down: toOnoTransactionResult calls toOnoPaymentInfo, which
 * calls toOnoCardInfo and toOnoMasterpassInfo, and both of those call toOnoCard. Null sub-objects
 * stay null in the result. The lateinit fields must be set before conversion, or reading them
 * throws.
 */
package com.melvavik.ono.android.api.responses

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult

class ApiTransactionResponseDTO : ApiResponseDTO() {
    /**
     * Every conversion reads this value, so an unset transactionId throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transactionId: String
    var clientTransactionId: String? = null
    /**
     * Only the single-argument toOnoTransactionResult reads this field, because the two-argument
     * overload takes its own charge result.
     */
    lateinit var chargeResult: String
    var chargeResultMessage: String? = null
    var errorMessage: String? = null
    var isoResponseCode: String? = null
    var displayAmount: String? = null
    var amountInCents: Long? = null
    var currency: String? = null
    var transactionTime: String? = null
    var updateAvailable: Boolean? = null
    var paymentInfo: PaymentInfo? = null

    /**
     * Either info may be absent, and toOnoPaymentInfo passes null through for a missing one.
     */
    class PaymentInfo {

        var cardInfo: CardInfo? = null
        var masterpassInfo: MasterpassInfo? = null

        fun toOnoPaymentInfo() = OnoTransactionResult.OnoPaymentInfo(
            cardInfo?.toOnoCardInfo(),
            masterpassInfo?.toOnoMasterpassInfo()
        )
    }

    class CardInfo {

        var card: Card? = null
        var applicationId: String? = null
        var applicationName: String? = null
            /**
             * applicationName, cryptogram and terminalVerificationResult have private setters, so
             * outside code cannot assign them, but they are still copied into the converted card
             * info.
             */
            private set
        var acquirer: String? = null
        var scheme: String? = null
        var rrn: String? = null
        var authorizationId: String? = null
        var signatureRequired: Boolean? = null
        var issuerResponseData: SensitiveString? = null
        var clearingMerchantId: String? = null
        var clearingTerminalId: String? = null
        var cryptogram: SensitiveString? = null
            private set
        var terminalVerificationResult: String? = null
            private set

        /**
         * Uses named arguments, so the order here does not need to match OnoCardInfo. The
         * SensitiveString values are passed through as they are.
         */
        fun toOnoCardInfo() = OnoTransactionResult.OnoCardInfo(
            issuerResponseData = issuerResponseData,
            signatureRequired = signatureRequired,
            rrn = rrn,
            authorizationId = authorizationId,
            acquirer = acquirer,
            scheme = scheme,
            applicationId = applicationId,
            clearingMerchantId = clearingMerchantId,
            clearingTerminalId = clearingTerminalId,
            cryptogram = cryptogram,
            terminalVerificationResult = terminalVerificationResult,
            card = card?.toOnoCard(),
            applicationName = applicationName
        )
    }

    class MasterpassInfo {
        /**
         * This value is passed to OnoMasterpassInfo without a check, so it must be set before
         * toOnoMasterpassInfo runs.
         */
        lateinit var code: String
        var rrn: String? = null
        var authorizationId: String? = null
        var msisdn: String? = null
        var accountType: String? = null
        var cardType: String? = null
        var binNumber: String? = null
        var panLast4Digits: String? = null
        var cardHolderName: String? = null
        var wallet: String? = null
        var scheme: String?= null
        var applicationId: String? = null
        var acquirer: String? = null
        var clearingMerchantId: String? = null
        var clearingTerminalId: String? = null
        var card: Card? = null

        /**
         * The arguments are positional, so their order must follow the OnoMasterpassInfo
         * constructor. Here acquirer comes before scheme, while the fields above declare scheme
         * first.
         */
        fun toOnoMasterpassInfo() =

            OnoTransactionResult.OnoMasterpassInfo(
                code,
                rrn,
                authorizationId,
                msisdn,
                accountType,
                cardType,
                binNumber,
                panLast4Digits,
                cardHolderName,
                wallet,
                acquirer,
                scheme,
                applicationId,
                clearingMerchantId,
                clearingTerminalId,
                card?.toOnoCard()
            )
    }

    class Card {
        var panEntryMode: Int? = null
        var cardholderVerificationMethod: Int? = null
        var cardholderName: String? = null
        var expiryMonth: String? = null
        var expiryYear: String? = null
        var maskedPan: String? = null
        var binNumber: String? = null

        /**
         * Wraps the PAN, cardholder name and expiry parts in SensitiveString only when they are
         * present. Entry mode, verification method and BIN stay plain.
         */
        fun toOnoCard() = OnoTransactionResult.OnoCard(
            maskedPan = maskedPan?.let { SensitiveString(it) },
            cardholderName = cardholderName?.let { SensitiveString(it) },
            cardholderVerificationMethod = cardholderVerificationMethod,
            panEntryMode = panEntryMode,
            expiryYear = expiryYear?.let { SensitiveString(it) },
            expiryMonth = expiryMonth?.let { SensitiveString(it) },
            binNumber = binNumber
        )
    }

    /**
     * Delegates to the overload below, passing the chargeResult field.
     */
    fun toOnoTransactionResult(requestClientTransactionId: String?): OnoTransactionResult {
        return toOnoTransactionResult(requestClientTransactionId, chargeResult)
    }

    /**
     * Lets the caller supply the charge result. A clientTransactionId in the response wins over
     * the one from the request; for example, a null response value and a request value of "abc"
     * give "abc".
     */
    fun toOnoTransactionResult(requestClientTransactionId: String?, chargeResult: String): OnoTransactionResult {
        // A null currency is passed to OnoCurrency.value as an empty string.
        return OnoTransactionResult(
            transactionId,
            clientTransactionId ?: requestClientTransactionId,
            chargeResult,
            chargeResultMessage,
            errorMessage,
            isoResponseCode,
            displayAmount,
            amountInCents,
            OnoCurrency.value(currency.orEmpty()),
            transactionTime,
            paymentInfo?.toOnoPaymentInfo()
        )
    }
}
