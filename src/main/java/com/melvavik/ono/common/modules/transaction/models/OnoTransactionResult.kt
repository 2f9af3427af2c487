/*
 * Models the outcome of a payment transaction as serializable data classes, with card details and
 * Masterpass wallet details nested under a payment-info holder. Each class offers a mappedInfo
 * map, and every SensitiveString field is left out of it. The sanitized* methods return copies
 * that work down through the nesting and clear issuer data and the cryptogram. OnoPaymentInfo's
 * accessors read Masterpass data first and fall back to card data, so one call gives a single
 * value whichever source filled it.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PanEntryMode
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.utils.SensitiveStringSerializer
import kotlinx.serialization.Serializable

/**
 * Only switchTransactionId and chargeResult have no default, so serialized input must contain
 * both, while every other field may be absent and becomes null.
 */
@Serializable
data class OnoTransactionResult(
    val switchTransactionId: String,
    val clientTransactionId: String? = null,
    val chargeResult: String,
    val chargeResultMessage: String? = null,
    val errorMessage: String? = null,
    val isoResponseCode: String? = null,
    val displayAmount: String? = null,
    val amountInCents: Long? = null,
    val currency: OnoCurrency? = null,

    val transactionTime: String? = null,
    val paymentInfo: OnoPaymentInfo? = null,
) {
    /**
     * Rebuilt on each access, so it always reflects the current fields; currency is given as its
     * enum name and paymentInfo as its own nested map, or null when either is absent.
     */
    val mappedInfo: Map<String, Any?>
        get() = mapOf(
            "switchTransactionId" to switchTransactionId,
            "clientTransactionId" to clientTransactionId,
            "chargeResult" to chargeResult,
            "chargeResultMessage" to chargeResultMessage,
            "errorMessage" to errorMessage,
            "isoResponseCode" to isoResponseCode,
            "displayAmount" to displayAmount,
            "amountInCents" to amountInCents,
            "currency" to currency?.name,
            "transactionTime" to transactionTime,
            "paymentInfo" to paymentInfo?.mappedInfo
        )

    /**
     * Only paymentInfo is replaced; a null paymentInfo stays null and all other fields are copied
     * as they are.
     */
    fun sanitizedOnoTransactionResult(): OnoTransactionResult = this.copy(
        paymentInfo = paymentInfo?.sanitizedPaymentInfo(),
    )


    /**
     * A card section that is present but has no CVM or entry-mode fields yields 0, not null, for
     * those two, because of their defaults; an explicit null stays null.
     */
    @Serializable
    data class OnoCard(
        @Serializable(with = SensitiveStringSerializer::class)
        val maskedPan: SensitiveString? = null,
        @Serializable(with = SensitiveStringSerializer::class)
        val cardholderName: SensitiveString? = null,
        val cardholderVerificationMethod: Int? = 0,
        val panEntryMode: Int? = 0,
        @Serializable(with = SensitiveStringSerializer::class)
        val expiryYear: SensitiveString? = null,
        @Serializable(with = SensitiveStringSerializer::class)
        val expiryMonth: SensitiveString? = null,
        val binNumber: String? = null,
    ) {
        // Holds only three plain fields, so the masked PAN, cardholder name and expiry values
        // never reach this map.
        val mappedInfo: Map<String, Any?>
            get() = mapOf(
                "cardholderVerificationMethod" to cardholderVerificationMethod,
                "panEntryMode" to panEntryMode,
                "binNumber" to binNumber,
            )
    }

    @Serializable
    data class OnoCardInfo(
        @Serializable(with = SensitiveStringSerializer::class)
        val issuerResponseData: SensitiveString? = null,
        val signatureRequired: Boolean? = false,
        val rrn: String? = null,
        val authorizationId: String? = null,
        val acquirer: String? = null,
        val scheme: String? = null,
        val applicationId: String? = null,
        val clearingMerchantId: String? = null,
        val clearingTerminalId: String? = null,
        @Serializable(with = SensitiveStringSerializer::class)
        val cryptogram: SensitiveString? = null,
        val terminalVerificationResult: String? = null,
        val card: OnoCard? = null,
        val applicationName: String? = null,
    ){
        /**
         * Clears the two issuer-side secrets but keeps card, so the masked PAN and cardholder name
         * survive sanitizing.
         */
        fun sanitizedCardInfo(): OnoCardInfo = this.copy(
            issuerResponseData = null,
            cryptogram = null,
        )

        /**
         * Leaves out issuerResponseData, cryptogram and terminalVerificationResult, and nests the
         * card's own reduced map.
         */
        val mappedInfo: Map<String, Any?>
            get() = mapOf(
                "signatureRequired" to signatureRequired,
                "rrn" to rrn,
                "authorizationId" to authorizationId,
                "acquirer" to acquirer,
                "scheme" to scheme,
                "applicationId" to applicationId,
                "clearingMerchantId" to clearingMerchantId,
                "clearingTerminalId" to clearingTerminalId,
                "card" to card?.mappedInfo,
                "applicationName" to applicationName
            )

    }

    /**
     * No property has a default, so kotlinx.serialization requires each key to appear in the input
     * even though its value may be null.
     */
    @Serializable
    data class OnoMasterpassInfo(
        val code: String?,
        val rrn: String?,
        val authorizationId: String?,
        val msisdn: String?,
        val accountType: String?,
        val cardType: String?,
        val binNumber: String?,
        val panLast4Digits: String?,
        val cardHolderName: String?,
        val wallet: String?,
        val acquirer: String?,
        val scheme: String?,
        val applicationId: String?,
        val clearingMerchantId: String?,
        val clearingTerminalId: String?,
        val card: OnoCard?
    ) {
        /**
         * Copies ten fields and drops acquirer, scheme, applicationId, the clearing IDs and card.
         */
        fun toFinalizationInfo(): FinalizationInfo = FinalizationInfo(
            code = this.code,
            rrn = this.rrn,
            authorizationId = this.authorizationId,
            msisdn = this.msisdn,
            accountType = this.accountType,
            cardType = this.cardType,
            binNumber = this.binNumber,
            panLast4Digits = this.panLast4Digits,
            cardHolderName = this.cardHolderName,
            wallet = this.wallet
        )

        /**
         * Returns the same instance unchanged, so sanitizing payment info leaves this section as
         * it was.
         */
        fun sanitizedMasterpassInfo(): OnoMasterpassInfo =  this

        data class FinalizationInfo(
            val code: String?,
            val rrn: String? = null,
            val authorizationId: String? = null,
            val msisdn: String? = null,
            val accountType: String? = null,
            val cardType: String? = null,
            val binNumber: String? = null,
            val panLast4Digits: String? = null,
            val cardHolderName: String? = null,
            val wallet: String? = null
        ) {
            /**
             * Values are typed String? rather than Any?, and mapOf keeps this insertion order when
             * the map is iterated.
             */
            fun toMap(): Map<String, String?> = mapOf(
                "rrn" to rrn,
                "code" to code,
                "wallet" to wallet,
                "msisdn" to msisdn,
                "cardType" to cardType,
                "binNumber" to binNumber,
                "accountType" to accountType,
                "panLast4Digits" to panLast4Digits,
                "cardHolderName" to cardHolderName,
                "authorizationId" to authorizationId,
            )
        }

        /**
         * Has the same ten keys as FinalizationInfo, so the card and the acquiring and clearing
         * fields are absent here.
         */
        val mappedInfo: Map<String, Any?>
            get() = mapOf(
                "code" to code,
                "rrn" to rrn,
                "authorizationId" to authorizationId,
                "msisdn" to msisdn,
                "accountType" to accountType,
                "cardType" to cardType,
                "binNumber" to binNumber,
                "panLast4Digits" to panLast4Digits,
                "cardHolderName" to cardHolderName,
                "wallet" to wallet
            )
    }


    /**
     * Either section may be null; the accessors below handle one, both or neither.
     */
    @Serializable
    data class OnoPaymentInfo(
        val cardInfo: OnoCardInfo? = null,
        val masterpassInfo: OnoMasterpassInfo? = null
    ) {

        /**
         * Delegates to each section's own sanitizer, and a null section stays null.
         */
        fun sanitizedPaymentInfo(): OnoPaymentInfo = this.copy(
            cardInfo = cardInfo?.sanitizedCardInfo(),
            masterpassInfo = masterpassInfo?.sanitizedMasterpassInfo(),
        )

        /**
         * Returns CARD whatever the contents, including for Masterpass-only data.
         */
        fun paymentType(): PaymentType {
            return PaymentType.CARD
        }

        /**
         * Masterpass wins whenever its scheme is non-null: with masterpass scheme "X" and card
         * scheme "Y" the result is "X"; with a null masterpass scheme it is "Y".
         */
        fun paymentScheme(): String? = this.masterpassInfo?.scheme ?: this.cardInfo?.scheme

        fun maskedCardNumber(): SensitiveString? = this.masterpassInfo?.card?.maskedPan ?: this.cardInfo?.card?.maskedPan

        fun authorizationCode(): String? = this.masterpassInfo?.authorizationId ?: this.cardInfo?.authorizationId

        /**
         * The integer is chosen with the Masterpass-first rule and only then converted, so a
         * Masterpass card whose panEntryMode is 0 by default hides the card-info value.
         */
        fun panEntryMode(): PanEntryMode? = (this.masterpassInfo?.card?.panEntryMode
            ?: this.cardInfo?.card?.panEntryMode)?.let { PanEntryMode.fromIntOrNull(it) }

        fun applicationIdentifier(): String? = this.masterpassInfo?.applicationId ?: this.cardInfo?.applicationId

        fun clearingMerchantId(): String? = this.masterpassInfo?.clearingMerchantId ?: this.cardInfo?.clearingMerchantId

        fun clearingTerminalId(): String? = this.masterpassInfo?.clearingTerminalId ?: this.cardInfo?.clearingTerminalId

        /**
         * Gives null only when neither source has a card or a non-null method; a card that was
         * built with the default gives 0 before the name lookup.
         */
        fun cardholderVerificationResult(): String? = (this.masterpassInfo?.card?.cardholderVerificationMethod
            ?: this.cardInfo?.card?.cardholderVerificationMethod)?.let {
                CardholderVerificationMethod.cvmNameOrUnknown(
                    it
                )
            }

        /**
         * Follows the same Masterpass-first fallback as the other accessors.
         */
        fun retrievalReferenceNumber(): String? = this.masterpassInfo?.rrn ?: this.cardInfo?.rrn

        /**
         * Reads the same two fields in the same order as authorizationCode, so both always return
         * equal values.
         */
        fun authorizationId(): String? = this.masterpassInfo?.authorizationId ?: this.cardInfo?.authorizationId

        /**
         * A section that is absent appears as a null value under its key, not as a missing key.
         */
        val mappedInfo: Map<String, Any?>
            get() = mapOf(
                "masterpassInfo" to masterpassInfo?.mappedInfo,
                "cardInfo" to cardInfo?.mappedInfo
            )
    }
}
