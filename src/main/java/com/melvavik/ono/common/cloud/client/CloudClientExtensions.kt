/*
 * Converts cloud payment API objects into the SDK's own transaction types. A payment's flow state
 * and status become a TransactionState through onoState, and getTimeoutType reads that result.
 * stateDescription gives a translated label for the same flow state. transactionResult builds the
 * SDK result record from the payment's result block, using the two card enum mappers at the end.
 * Each function reads only its receiver, so nothing is shared and no call order is required.
 */
package com.melvavik.ono.common.cloud.client

import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.CardDetails
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.DateTime
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PanEntryMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionState.*
import com.melvavik.ono.common.modules.transaction.models.CardholderVerificationMethod
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.modules.transaction.models.TimedOut

/**
 * A missing flow counts as initializing. For printing-receipt and completed flow states, the
 * outcome is taken from the payment status. Any flow state not listed yields ERROR when the status
 * is FAILED and UNKNOWN otherwise.
 */
val PosPayment.onoState: TransactionState get() {
    return when (this.flow?.state) {
        PosPayment.Flow.State.INITIALISING,
        null -> INITIALIZING

        PosPayment.Flow.State.ASK_FOR_TIP -> TIP_AWAITING
        PosPayment.Flow.State.WAITING_FOR_CARD -> PRESENT_CARD
        PosPayment.Flow.State.CARD_PRESENTED -> CARD_PRESENTED
        PosPayment.Flow.State.WAITING_FOR_APP_SELECTION -> SELECT_EMV_APP
        PosPayment.Flow.State.WAITING_FOR_PIN -> ENTER_PIN
        PosPayment.Flow.State.AUTHORISING -> AUTHORIZING
        PosPayment.Flow.State.FINALIZING -> FINALIZING
        PosPayment.Flow.State.WAITING_FOR_SIGNATURE -> SIGNATURE_REQUIRED

        PosPayment.Flow.State.PRINTING_RECEIPT,
        PosPayment.Flow.State.COMPLETED -> when (this.status) {
            PosPayment.Status.FAILED -> {
                // A failed payment counts as ERROR only when the failure message text equals the
                // enum name "ERROR". Any other message, or a null failure_result, gives DECLINED.
                // For example, a message of "ERROR" gives ERROR, while a message of "Insufficient
                // funds" gives DECLINED.
                if (this.failure_result?.message == ERROR.name) {
                    ERROR
                } else {
                    DECLINED
                }
            }
            PosPayment.Status.SUCCESSFUL -> APPROVED
            else -> UNKNOWN
        }

        else -> when (this.status) {
            PosPayment.Status.FAILED -> ERROR
            else -> UNKNOWN
        }
    }
}

/**
 * This does not mirror onoState exactly. A null flow falls to the else branch and reads
 * "Processing", not "Initialising". A failed payment at the end of the flow always reads
 * "Declined", even when onoState reports ERROR for it.
 */
val PosPayment.stateDescription: String get() =
    when (this.flow?.state) {
        PosPayment.Flow.State.INITIALISING -> Translatable("onoSDK_initialising", "Initialising").translated()
        PosPayment.Flow.State.ASK_FOR_TIP -> Translatable("onoSDK_awaiting_tip", "Waiting for customer").translated()
        PosPayment.Flow.State.WAITING_FOR_CARD -> Translatable("onoSDK_awaiting_card", "Waiting for card").translated()
        PosPayment.Flow.State.CARD_PRESENTED -> Translatable("onoSDK_card_presented", "Card presented").translated()
        PosPayment.Flow.State.WAITING_FOR_APP_SELECTION -> Translatable("onoSDK_awaiting_app_selection", "Waiting for account selection").translated()
        PosPayment.Flow.State.WAITING_FOR_PIN -> Translatable("onoSDK_awaiting_pin", "Waiting for PIN").translated()
        PosPayment.Flow.State.AUTHORISING -> Translatable("onoSDK_authorising", "Authorising").translated()
        PosPayment.Flow.State.FINALIZING -> Translatable("onoSDK_finalising", "Finalising").translated()
        PosPayment.Flow.State.WAITING_FOR_SIGNATURE -> Translatable("onoSDK_awaiting_signature", "Waiting for customer signature").translated()

        PosPayment.Flow.State.PRINTING_RECEIPT,
        PosPayment.Flow.State.COMPLETED -> when (this.status) {
            PosPayment.Status.FAILED -> Translatable("onoSDK_declined", "Declined").translated()
            PosPayment.Status.SUCCESSFUL -> Translatable("onoSDK_approved", "Approved").translated()
            else -> Translatable("onoSDK_processing", "Processing").translated()
        }

        else -> Translatable("onoSDK_processing", "Processing").translated()
    }

/**
 * The timeout kind follows the state derived by onoState. For example, a payment that times out
 * while waiting for a PIN yields DuringPinEntry, and all other states yield Unknown. Every variant
 * is built with a null argument.
 */
fun PosPayment.getTimeoutType(): TimedOut {
    return when (this.onoState) {
        SELECT_EMV_APP -> TimedOut.DuringApplicationSelection(null)
        PRESENT_CARD -> TimedOut.AwaitingCard(null)
        ENTER_PIN -> TimedOut.DuringPinEntry(null)
        SIGNATURE_REQUIRED -> TimedOut.DuringSignature(null)
        else -> TimedOut.Unknown(null)
    }
}

/**
 * For an ApiErrorException this returns the problem type's name rather than the exception's
 * message. For any other throwable it returns the message, or toString() when the message is null,
 * so the result is never null.
 */
internal fun Throwable.message(): String {
    return when (this) {
        is ApiErrorException -> this.problemType.name
        else -> this.message ?: this.toString()
    }
}

/**
 * Returns null until the payment carries a result block. Otherwise every field is copied from that
 * result, with nulls passed through wherever the API omitted a value.
 */
internal fun PosPayment.transactionResult(): OnoTransactionResult? =
    result?.let {
        // An unrecognised currency code gives a null currency. In that case currency and
        // displayAmount are null, but amountInCents still carries the raw units.
        val currency = it.final_amount?.currency_code?.let { code -> OnoCurrency.valueOrNull(code) }
        // Both chargeResult and chargeResultMessage take the same outcome value. For the BIN, the
        // first six characters of the masked PAN are taken and trailing '*' characters are
        // trimmed. For example, "4111********1111" becomes "4111**" and then "4111".
        OnoTransactionResult(
            switchTransactionId = this.uuid,
            clientTransactionId = this.request_uuid,
            chargeResultMessage = it.outcome,
            chargeResult = it.outcome,
            isoResponseCode = it.authorization_code,
            displayAmount = it.final_amount?.let { amount -> currency?.let { c -> Localise.currencyAndAmount(amount.units, c) } },
            amountInCents = it.final_amount?.units,
            currency = currency,
            transactionTime = DateTime().dateStringFrom(it.payment_flow_start_time),
            paymentInfo = OnoTransactionResult.OnoPaymentInfo(
                cardInfo = OnoTransactionResult.OnoCardInfo(
                    rrn = it.retrieval_reference_number,
                    authorizationId = it.authorization_id,
                    scheme = it.card_details?.scheme,
                    applicationId = it.emv_application_info?.application_identifier,
                    clearingMerchantId = it.merchant_id,
                    clearingTerminalId = it.terminal_id,
                    card = OnoTransactionResult.OnoCard(
                        maskedPan = it.card_details?.masked_pan?.let { pan -> SensitiveString(pan) },
                        cardholderVerificationMethod = it.card_details?.cardholder_verification_method?.toOnoCvm()?.cvm,
                        panEntryMode = it.card_details?.pan_entry_mode?.toPanEntryMode()?.value,
                        expiryYear = it.card_details?.let { card -> SensitiveString(card.expiry_year.toString()) },
                        expiryMonth = it.card_details?.let { card -> SensitiveString(card.expiry_month.toString()) },
                        // BIN: leading digits of the masked PAN, without mask characters
                        binNumber = it.card_details?.masked_pan?.take(6)?.trimEnd('*')
                    ),
                    applicationName = it.emv_application_info?.application_name
                )
            )
        )
    }

/**
 * Maps the cloud API's cardholder verification method to the SDK's.
 */
fun CardDetails.CardholderVerificationMethod.toOnoCvm(): CardholderVerificationMethod {
    // Every API value is listed and there is no else branch, so adding a value to the API enum
    // needs a new branch here. APPROVE_CVM_PROCESSING and NO_CVM_PERFORMED both map to
    // NO_CVM_REQUIRED, so the SDK value cannot be mapped back uniquely.
    return when (this) {
        CardDetails.CardholderVerificationMethod.OFFLINE_PLAIN_TEXT_PIN -> CardholderVerificationMethod.PLAINTEXT_PIN_OFFLINE
        CardDetails.CardholderVerificationMethod.OFFLINE_PLAIN_TEXT_PIN_AND_SIGNATURE -> CardholderVerificationMethod.PLAINTEXT_PIN_OFFLINE_AND_SIGNATURE
        CardDetails.CardholderVerificationMethod.OFFLINE_ENCIPHERED_PIN -> CardholderVerificationMethod.ENCIPHERED_PIN_OFFLINE
        CardDetails.CardholderVerificationMethod.OFFLINE_ENCIPHERED_PIN_AND_SIGNATURE -> CardholderVerificationMethod.ENCIPHERED_PIN_OFFLINE_AND_SIGNATURE
        CardDetails.CardholderVerificationMethod.APPROVE_CVM_PROCESSING -> CardholderVerificationMethod.NO_CVM_REQUIRED
        CardDetails.CardholderVerificationMethod.NO_CVM_PERFORMED -> CardholderVerificationMethod.NO_CVM_REQUIRED
        CardDetails.CardholderVerificationMethod.PAPER_BASED_SIGNATURE_ONLY -> CardholderVerificationMethod.SIGNATURE
        CardDetails.CardholderVerificationMethod.FAILED -> CardholderVerificationMethod.FAIL_CVM_PROCESSING
        CardDetails.CardholderVerificationMethod.ONLINE_PIN -> CardholderVerificationMethod.ENCIPHERED_PIN_ONLINE
    }
}

/**
 * Maps the cloud API's PAN entry mode to the SDK's, falling back to
 * [PanEntryMode.UNKNOWN_PAN_ENTRY_MODE] for unmapped modes.
 */
fun CardDetails.PanEntryMode.toPanEntryMode(): PanEntryMode {
    return when (this) {
        CardDetails.PanEntryMode.MANUAL -> PanEntryMode.MANUAL
        CardDetails.PanEntryMode.MAGNETIC_STRIPE -> PanEntryMode.MAGNETIC_STRIPE
        CardDetails.PanEntryMode.BAR_CODE -> PanEntryMode.BAR_CODE
        CardDetails.PanEntryMode.OCR -> PanEntryMode.OCR
        CardDetails.PanEntryMode.CHIP_WITH_CVV -> PanEntryMode.CHIP_WITH_CVV
        CardDetails.PanEntryMode.CONTACTLESS_ICC -> PanEntryMode.CONTACTLESS_ICC
        // The API abbreviates these modes as MAG_STRIPE, while the SDK spells them
        // MAGNETIC_STRIPE. These two lines map across that naming difference.
        CardDetails.PanEntryMode.MAG_STRIPE_WITH_CVV -> PanEntryMode.MAGNETIC_STRIPE_WITH_CVV
        CardDetails.PanEntryMode.CONTACTLESS_MAG_STRIPE -> PanEntryMode.CONTACTLESS_MAGNETIC_STRIPE
        CardDetails.PanEntryMode.CHIP_WITHOUT_CVV -> PanEntryMode.CHIP_WITHOUT_CVV
        else -> PanEntryMode.UNKNOWN_PAN_ENTRY_MODE
    }
}
