/*
 * Holds the message texts that the payment code reports, grouped into nested objects: Error for
 * failures, Terminal with its RKI group for card-machine and key-injection strings, Internal for
 * status and diagnostic texts, and Info for retry prompts and notices. Most user-facing entries
 * are Translatable values built from a lookup key, a default English text and, for parameterised
 * ones, an argument list. Other entries are bare Strings or Strings already resolved through
 * Localise.string. Fixed entries are created once, when their enclosing object is first accessed,
 * while the functions build a fresh value from caller data on each call. No mutable state is
 * shared, and no call order is required.
 */
package com.melvavik.ono.common.utils

import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.models.rem
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal as TerminalModelInfo
import com.melvavik.ono.common.modules.transaction.enums.ATransactionState
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode

/**
 * Messages is never instantiated: callers reach entries through the nested objects, for example
 * Messages.Error.TRANSACTION_DECLINED. The annotation silences the IDE's spell-check and
 * class-name inspections for the whole object and its nested members.
 */
@Suppress("SpellCheckingInspection", "ClassName")
object Messages {

    /**
     * Error mixes three shapes: Translatable vals with a key and default text, bare String vals
     * that have no key, and functions that interpolate caller data. The vals are constructed once,
     * when Error is first touched. Every function builds a new instance per call, even the ones
     * without parameters.
     */
    object Error {

        /**
         * Carries the same key and default text as AUTHORIZATION_FAILED further down, so the two
         * differ only as separate objects.
         */
        val DATECS_AUTHORIZATION_FAILED =
            Translatable(
                "onoSDK_authorization_failed",
                "Authorization failed"
            )

        val DATECS_INVALID_PRESENTATION_MODE =
            Translatable(
                "onoSDK_invalid_presentation_mode",
                "Invalid presentation mode"
            )

        val DATECS_INVALID_AUTHORIZATION_PAYLOAD =
            Translatable(
                "onoSDK_invalid_authorization_payload",
                "Invalid authorization payload"
            )

        val QPOS_TRADE_RESULT_IS_NULL =
            Translatable(
                "onoSDK_qpos_trade_result_null",
                "We did not receive a card read mode from the Card machine"
            )

        val QPOS_TRADE_DATA_HAS_NULL_MASKED_PAN =
            Translatable(
                "onoSDK_qpos_trade_result_null_masked_pan",
                "Qpos Swipe tradeData doesn't contain the masked PAN"
            )
        /**
         * A bare String, unlike its Translatable neighbours, so it has no lookup key. The same
         * holds for the next entry and for the other plain String vals in this object.
         */
        val QPOS_TRADE_DATA_WAS_NULL = "Qpos returned NULL Swipe tradeData"

        val NO_QPOS_DETECTED = "NO QPOS DETECTED"

        val BLUETOOTH_DISABLED =
            Translatable(
                "onoSDK_failed_bluetooth_disabled",
                "Bluetooth disabled"
            )

        /**
         * The embedded newline puts the retry hint on its own line. Many Translatable texts below
         * follow the same two-line pattern.
         */
        val GENERIC_TIP_ERROR = "Something went wrong with Tip entry\nPlease try again"
        val TERMINAL_DOES_NOT_HAVE_REQUIRED_VERSION =
            Translatable(
                "onoSDK_failed_terminal_incorrect_version",
                "Attempt to start transaction with a terminal that does not have the required Ono version"
            )

        val DEVICE_KEY_ERROR =
            Translatable(
                "onoSDK_device_key_error",
                "Internal error, please try again or restart"
            )

        /**
         * Same wording as INVALID_CLIENT_TRANSACTION_ID further down, but as a bare String with no
         * key.
         */
        val BLANK_CLIENT_TRANSACTION_ID_PROVIDED =
            "Attempt to start transaction with an empty clientTransactionUUID is not allowed"

        /**
         * Identical text to Internal.NEGATIVE_AMOUNT_FORBIDDEN. invalidAmountValue gives a keyed
         * variant that also shows the offending amount.
         */
        val AMOUNT_LESS_OR_EQUAL_TO_ZERO =
            "Attempt to start transaction with amount less or equal to zero is not allowed"

        val TIP_AMOUNT_LESS_THAN_ZERO = "Tip amount can't be less than zero"

        /**
         * Only describes the rule: the tip must be strictly below the total of sale plus tip. No
         * comparison is made here.
         */
        val TIP_AMOUNT_GREATER_OR_EQUAL_TO_TRANSACTION_AMOUNT =
            "Tip amount can't be greater or equal to the Transaction amount(sale + tip amount)"

        /**
         * Takes no arguments, yet returns a new Translatable on each call, with no argument list.
         */
        fun transactionFailedWithTerminalNull(): Translatable {
            return Translatable(
                "onoSDK_failed_terminal_state",
                "Could not retry transaction because state terminal was null"
            )
        }

        /**
         * The prefix appears twice: inside the default text and as the single list argument.
         * Example: the prefix "Cannot retry" gives the text "Cannot retry because the transaction
         * is null" and the arguments ["Cannot retry"].
         */
        fun noTransactionError(errorMessagePrefix: String): Translatable {
            return Translatable(
                "onoSDK_failed_transaction_null",
                "$errorMessagePrefix because the transaction is null",
                listOf(errorMessagePrefix) // add the $errorMessagePrefix as a parameter
            )
        }

        /**
         * Mirrors noTransactionError with its own key and a terminal-specific wording; the prefix
         * is handled the same way.
         */
        fun noTerminalError(errorMessagePrefix: String): Translatable {
            return Translatable(
                "onoSDK_failed_temrinal_null",
                "$errorMessagePrefix because the terminal is null",
                listOf(errorMessagePrefix) // add the $errorMessagePrefix as a parameter
            )
        }

        /**
         * statusMessage is only interpolated into the default text and is not passed as an
         * argument, so a null becomes the word null inside that text.
         */
        fun transactionFailedWithBusyTerminal(statusMessage: String?): Translatable {
            return Translatable(
                "onoSDK_terminal_busy",
                "Unable to perform a transaction, the terminal is busy with: $statusMessage"
            )
        }

        /**
         * Returns a plain String. A null isoCode yields "...ISO response code null".
         */
        fun authorizationFailed(isoCode: String?): String {
            return "Authorization failed with ISO response code $isoCode"
        }

        val CHARGE_IN_PROGRESS =
            Translatable(
                "onoSDK_in_progress",
                "The payment is in progress"
            )

        /**
         * postFix is "(503)" for errorCode 503 and empty for null. A space always follows "Please
         * try again." in the text, so a null code leaves a trailing space. postFix is also the
         * only list argument, even when it is empty.
         */
        fun internalServerError(errorCode: Int?): Translatable {
            val postFix = if (errorCode != null) "($errorCode)" else ""
            return Translatable(
                "ono_network_internal_server_error",
                "There was a problem with Yoco's server. Please try again. $postFix",
                listOf(postFix) // add the postFix as a parameter
            )
        }

        /**
         * used when we got an unexpected error from the server
         * @param {statusCode} - the http response code that the server responded with, -1 when there was none
         */
        fun getNetworkRequestErrorMessage(statusCode: Int?, errorMessage: String?): Translatable {
            // Branch order matters. Null and -1 are tested first and go to networkError; only
            // after that is statusCode smart-cast to Int for the >= 500 test. Examples: null or -1
            // gives networkError(errorMessage), and 503 gives internalServerError(503). Codes such
            // as 404, 0 or -2 fall through to errorMessage.rem(UNKNOWN_ERROR_OCCURRED), so a
            // negative code other than -1 is not treated as missing.
            return if (statusCode == null || statusCode == -1) networkError(
                errorMessage
            ) else if (statusCode >= 500) internalServerError(statusCode) else errorMessage.rem(UNKNOWN_ERROR_OCCURRED)
        }

        /**
         * Only the first 100 characters of errorMessage are kept, wrapped in double quotes; null
         * or empty input gives an empty postFix. Example: "timeout" produces the text Network
         * error "timeout", then a newline and Please try again. The quoted postFix is also the
         * sole argument.
         */
        fun networkError(errorMessage: String?): Translatable {
            val postFix = if (!errorMessage.isNullOrEmpty()) "\"${errorMessage.take(100)}\"" else ""
            return Translatable(
                "onoSDK_network_error",
                "Network error $postFix\nPlease try again",
                listOf(postFix) // add the postFix as a parameter
            )
        }

        val COULD_NOT_READ_CARD =
            Translatable(
                "onoSDK_card_not_read",
                "Could not read card, please try again"
            )

        /**
         * Returns a format pattern with one %s placeholder, not a finished message. The
         * placeholder is left for the caller to fill, for example through String.format. The
         * result is the same on every call.
         */
        fun onoSwitchFallbackCodeReoccurring(): String {
            return "%s has already happened before for this transaction"
        }

        /**
         * CardPromptMode.describe is evaluated twice: once for the default text and once for the
         * single argument. In the text the description sits inside single quotes before " the
         * card", on a second line after "Remove the card".
         */
        fun removeCardAndTryAgainUsing(cardPromptMode: CardPromptMode): Translatable {
            return Translatable(
                "onoSDK_remove_card_retry",
                "Remove the card\nnext time '${CardPromptMode.describe(cardPromptMode)} the card'",
                listOf(CardPromptMode.describe(cardPromptMode)) // add the describe(cardPromptMode) as a parameter
            )
        }

        /**
         * Renders the code with its toString, so a null code prints as null. Returns a plain
         * String, not a Translatable.
         */
        fun onoSwitchFallbackNotAllowedFromChip(isoCode: IsoResponseCode?): String {
            return "$isoCode fallback not yet supported from a CHIP transaction."
        }

        /**
         * Example: serial "ABC123" gives "Card machine ABC123 is not linked...", while null gives
         * just "Card machine". The same identifier is passed as the only argument.
         */
        fun terminalNotWhitelisted(serialNumber: String?): Translatable {
            val terminalIdentifier: String = if (serialNumber == null) "Card machine" else "Card machine $serialNumber"

            return Translatable(
                "onoSDK_not_whitelisted",
                "$terminalIdentifier is not linked to your business. Please confirm you are using the correct login or contact support.",
                listOf(terminalIdentifier) // add the terminalIdentifier as a parameter
            )
        }

        /**
         * This entry, TRANSACTION_CANCELLED_FROM_APP and TRANSACTION_CANCELLED_BY_USER all use
         * distinct keys despite their similar wording, so each is looked up separately.
         */
        val TRANSACTION_CANCELLED =
            Translatable(
                "onoSDK_cancelled",
                "Transaction cancelled"
            )
        val TRANSACTION_CANCELLED_FROM_APP =
            Translatable(
                "onoSDK_cancelled_app",
                "Transaction cancelled from app"
            )
        val TRANSACTION_TERMINATED =
            Translatable(
                "onoSDK_terminated",
                "Transaction terminated"
            )
        val NO_TRANSACTION_TO_FAIL =
            Translatable(
                "onoSDK_no_transaction_fail",
                "No transaction to fail"
            )

        val TERMINAL_DISCONNECTED =
            Translatable(
                "onoSDK_terminal_disconnected",
                "Card machine disconnected"
            )

        val TERMINAL_TIMEOUT_OCCURRED =
            Translatable(
                "onoSDK_terminal_error",
                "Card machine error occurred\nPlease try again"
            )

        val TERMINAL_BAD_STATE =
            Translatable(
                "onoSDK_bad_state",
                "Card machine in incorrect state\nPlease try again"
            )
        val GOT_QR_FOR_CANCELLED_TRANSACTION =
            Translatable(
                "onoSDK_qr_cancelled",
                "qrTransaction was cancelled before the qrCode response was received, thus reject this qrCode"
            )

        val REJECTION_FAILED =
            Translatable(
                "onoSDK_rejection_failed",
                "Unable to REJECT the transaction, the switch will automatically reverse it"
            )

        val NULL_ISO_RESPONSE_CODE =
            Translatable(
                "onoSDK_iso_no_code",
                "ISO Response Code is NULL"
            )

        val UNMAPPED_ISO_RESPONSE_CODE =
            Translatable(
                "onoSDK_iso_not_mapped",
                "ISO Response Code mapping not found"
            )

        val NULL_API_INTERFACE =
            Translatable(
                "ono_null_api_interface",
                "The network API interface is NULL"
            )

        val NULL_ONO_AUTH_TOKEN_FROM_CORE =
            Translatable(
                "onoSDK_null_auth_token",
                "Ono authentication token from yoco core is NULL"
            )

        /**
         * currency is interpolated into the default text, where null shows as null. As the
         * argument, a null currency is replaced by an empty string.
         */
        fun invalidCurrencyProvided(currency: String?): Translatable {
            return Translatable(
                "onoSDK_invalid_currency",
                "Invalid currency name: $currency was provided",
                listOf(currency ?: "") // add the currency as a parameter
            )
        }

        /**
         * Plain String counterpart of invalidCurrencyProvided. It requires a non-null currency and
         * has no key.
         */
        fun transactionFailedWithInvalidCurrency(currency: String): String {
            return "Attempt to start transaction with invalid currency: $currency"
        }

        /**
         * In "$$amountInCents" the first $ is not followed by a name, so it stays a literal
         * character. The argument is therefore the amount prefixed with a dollar sign: 250 gives
         * "$250", while the default text shows amount(250).
         */
        fun invalidAmountValue(amountInCents: Long?): Translatable {
            return Translatable(
                "onoSDK_invalid_amount",
                "Attempt to start transaction with amount($amountInCents) less or equal to zero is not allowed",
                listOf("$$amountInCents") // add the amountInCents as a parameter
            )
        }


        val CONFIRMATION_FAILED =
            Translatable(
                "onoSDK_confirmation_failed",
                "Unable to CONFIRM the transaction, the switch will automatically reverse it"
            )

        val QR_TRANSACTION_REJECTED =
            Translatable(
                "onoSDK_qr_rejected",
                "The transaction has been rejected therefore reversing it"
            )

        val TRANSACTION_NOT_IN_EXPECTED_STATE =
            Translatable(
                "onoSDK_unexpected_state",
                "Invalid transaction state\nPlease try again"
            )

        val TRANSACTION_INFO_MISSING =
            Translatable(
                "onoSDK_info_missing",
                "Transaction info missing\nPlease try again"
            )

        val MERCHANT_NOT_AUTHORIZED =
            Translatable(
                "onoSDK_merchant_not_authorized",
                "Merchant not authorized"
            )

        val MERCHANT_NOT_SETUP =
            Translatable(
                "onoSDK_merchant_setup_incomplete",
                "Merchant not setup"
            )

        val NOT_FOUND =
            Translatable(
                "onoSDK_not_found",
                "Not found"
            )

        val UNABLE_TO_REVERSE_TRANSACTION_SIGNATURE_CAPTURE_CANCELLED =
            Translatable(
                "onoSDK_unable_to_reverse_no_ono_transaction",
                "Can't reverse the authorized transaction that doesn't have the ono transaction id"
            )

        val NO_AUTHORIZATION_RESPONSE =
            Translatable(
                "onoSDK_no_authorization_response",
                "Transaction has no authorization response data"
            )

        /**
         * The base Translatable is always built first. chargeResult goes through a string
         * template, so null becomes the argument "null". When chargeResultMessage is null, the
         * base is returned unchanged. Otherwise a second Translatable with its own key is
         * returned. Its default text embeds the base object's string form, and its single argument
         * is chargeResultMessage alone.
         */
        fun unknownChargeResult(chargeResult: String?, chargeResultMessage: String?): Translatable {
            val unknownResult =
                Translatable(
                    "onoSDK_unknown_charge_result",
                    "Transaction Failed\nSwitch responded with unexpected charge result of `$chargeResult`",
                    listOf("$chargeResult") // add the $chargeResult as a parameter
                )
            return if (chargeResultMessage != null)
                Translatable(
                    "onoSDK_unknown_charge_result_message",
                    "$unknownResult\nCharge result explanations was `$chargeResultMessage`",
                    listOf(chargeResultMessage) // add the $chargeResultMessage as a parameter
                )
            else
                unknownResult
        }

        /**
         * chargeResult appears only in the default text; no argument list is passed.
         */
        fun confirmationResponseForUnapprovedCharge(chargeResult: String?): Translatable {
            return Translatable(
                "onoSDK_confirmation_unapproved_charge",
                "Got the confirmation finalization result for transaction that had un-approved charge(chargeResult=$chargeResult)"
            )
        }

        val NULL_TRANSACTION_RESULT =
            Translatable(
                "onoSDK_ono_transaction_result_NULL",
                "Ono transaction result is NULL"
            )

        val NO_TERMINAL_ASSOCIATED_WITH_TRANSACTION =
            Translatable(
                "onoSDK_no_terminal",
                "There's no terminal associated with the current transaction"
            )
        val CARD_REMOVED_ERROR =
            Translatable(
                "onoSDK_card_removed",
                "Card was removed\nPlease ensure the card stays inserted and try again"
            )
        val APP_SELECTION_TIMEOUT_ERROR =
            Translatable(
                "onoSDK_app_selection_timeout",
                "Application not selected in time\nPlease try again"
            )

        val CARD_NOT_SUPPORTED =
            Translatable(
                "onoSDK_card_not_supported",
                "Card not supported"
            )

        val PIN_TIMEOUT_ERROR =
            Translatable(
                "onoSDK_pin_timeout",
                "PIN not entered in time"
            )
        val PIN_CANCELED =
            Translatable(
                "onoSDK_pin_entry_cancelled",
                "PIN entry cancelled please try again"
            )
        val UNKNOWN_TIMEOUT =
            Translatable(
                "onoSDK_unknown_timout",
                "A timeout occurred\nPlease try again"
            )
        val CARD_NOT_PRESENTED_IN_TIME =
            Translatable(
                "onoSDK_card_presentation_timeout",
                "A card was not presented in time"
            )
        /**
         * Also referenced by getNetworkRequestErrorMessage as the value handed to rem for status
         * codes that are neither missing nor 500 and above.
         */
        val UNKNOWN_ERROR_OCCURRED =
            Translatable(
                "onoSDK_unknown_error_occurred",
                "Something went wrong\nPlease try again"
            )

        /**
         * Same default text as UNKNOWN_ERROR_OCCURRED, but under a separate key.
         */
        val NULL_ACTIVITY =
            Translatable(
                "onoSDK_integrated_null_activity",
                "Something went wrong\nPlease try again"
            )

        val TRANSACTION_INFLIGHT =
            Translatable(
                "onoSDK_in_flight",
                "There's a transaction in flight already thus can't initialize another transaction"
            )

        val NO_TRANSACTION =
            Translatable(
                "onoSDK_no_transaction_action",
                "There's no active transaction, thus can't perform the specified action on the transaction"
            )

        val NO_FINALIZATION_DATA =
            Translatable(
                "onoSDK_no_finalization_data",
                "Transaction does not have finalization data"
            )

        val NO_SIGNATURE_PROVIDED =
            Translatable(
                "onoSDK_no_signature",
                "Transaction has no signature"
            )

        val NO_SWITCH_TRANSACTION_ID =
            Translatable(
                "onoSDK_no_switch_transaction_id",
                "Transaction does not have a switch TRANSACTION_ID"
            )

        val TRANSACTION_REVERSED =
            Translatable(
                "onoSDK_reversed",
                "Transaction Reversed"
            )

        val TRANSACTION_DECLINED =
            Translatable(
                "onoSDK_declined",
                "Transaction Declined"
            )

        val TRANSACTION_DECLINED_BY_CARD_OR_TERMINAL =
            Translatable(
                "onoSDK_declined_card_terminal",
                "Transaction declined by card or card machine"
            )

        val ARPC_REQUIRED_BUT_MISSING =
            Translatable(
                "onoSDK_arpc_missing_required",
                "Authorization failed: 'The ARPC is missing'\nPlease try again"
            )

        /**
         * Same key and default text as the first Translatable in Error.
         */
        val AUTHORIZATION_FAILED =
            Translatable(
                "onoSDK_authorization_failed",
                "Authorization failed"
            )

        /**
         * Both enums are rendered through their describe helpers. Internal.swipeNotAllowed instead
         * uses the prompt mode's toString.
         */
        fun unsupportedCardPromptMode(cardPromptMode: CardPromptMode, model: TerminalModel): String {
            return "'${CardPromptMode.describe(cardPromptMode)}' functionality is not supported by the ${TerminalModel.describe(model)}"
        }

        val TRANSACTION_CHARGE_ERROR =
            Translatable(
                "onoSDK_charge_error",
                "Ono transaction charge error"
            )

        /**
         * Keyed version of BLANK_CLIENT_TRANSACTION_ID_PROVIDED with identical text.
         */
        val INVALID_CLIENT_TRANSACTION_ID =
            Translatable(
                "onoSDK_invalid_client_transaction_id",
                "Attempt to start transaction with an empty clientTransactionUUID is not allowed"
            )

        val TERMINAL_REPORTED_ERROR =
            Translatable(
                "onoSDK_reported_error",
                "Card machine encountered an error"
            )
        val TERMINAL_REPORTED_DECLINE =
            Translatable(
                "onoSDK_reported_decline",
                "Card was declined"
            )

        val ISO_CODE_AND_CHARGE_RESULT_MISMATCH =
            Translatable(
                "onoSDK_iso_result_mismatch",
                "Authorization Failed: 'Iso Code & Charge result mismatch'\nPlease try again"
            )

        val ISO_CODE_UPDATE_REQUIRED =
            Translatable(
                "onoSDK_iso_update_required",
                "Authorization Failed: An update is required, please update your reader"
            )

        /**
         * The caller's error text is inserted verbatim, followed by a newline and the retry hint.
         */
        fun forcedUpdateFailed(error: String): String {
            return "Card machine update required but failed due to: $error\nPlease try again"
        }

        val DEVICE_NOT_PAIRED =
            "The card machine is not paired, put card machine in pairing mode and try again"

        val TRANSACTION_TIMEOUT =
            Translatable(
                "onoSDK_timed_out",
                "Transaction timed out"
            )

        val TRANSACTION_CANCELLED_BY_USER =
            Translatable(
                "onoSDK_cancelled_reader",
                "Transaction cancelled by user"
            )

        val COULD_NOT_CONNECT_TO_SERVER =
            Translatable(
                "onoSDK_no_connectivity",
                "Could not connect to server, please try again"
            )

        val NO_RESPONSE_FROM_SERVER =
            Translatable(
                "onoSDK_no_server_response",
                "No response from the server, please try again"
            )

        val IO_ERROR =
            Translatable(
                "onoSDK_connection_error",
                "Connection error, please try again"
            )

        val NO_INTERNET_CONNECTION =
            Translatable(
                "onoSDK_no_internet",
                "No internet connection, please make sure you're connected to the internet and try again"
            )

        /**
         * Same text as Internal.CONNECT_FAILED, kept as a separate bare String.
         */
        val UNKNOWN_CONNECTION_ERROR_OCCURRED =
            "Please ensure your card machine is on and nearby"

        val NULL_ONO_MERCHANT_ID =
            Translatable(
                "onoSDK_null_merchant_id",
                "The merchant ID is not set yet"
            )

        val NULL_TERMINAL =
            Translatable(
                "onoSDK_terminal_null",
                "Current terminal is set to NULL, thus can't perform any action on it"
            )

        val TERMINAL_UPDATE_FAILED =
            Translatable(
                "onoSDK_update_failed",
                "Terminal update failed"
            )

        /**
         * Renders the printer status through its toString; for an enum without an override, that
         * is the constant's name.
         */
        fun printerStatus(printerStatus: OnoPrinterStatus): String {
            return "Printer status $printerStatus"
        }

        val USER_CHOSE_QUIT_ON_AUTHORIZATION_RETRY_PROMPT =
            Translatable(
                "onoSDK_user_quit_authorization_retry_prompt",
                "User chose to quit retrying the transaction authorization"
            )

        val USER_CHOSE_QUIT_ON_FINALIZATION_RETRY_PROMPT =
            Translatable(
                "onoSDK_user_quit_finalization_retry_prompt",
                "User chose to quit retrying the transaction finalization"
            )

        /**
         * Info.RETRY_OR_VOID_PROMPT_TIMEOUT holds the same text as a const String without a key.
         */
        val RETRY_OR_VOID_PROMPT_TIMEOUT =
            Translatable(
                "onoSDK_retry_prompt_timeout",
                "Timeout waiting for a response from the retry or void prompt"
            )

        val TRANSACTION_STUCK_IN_PENDING_STATE =
            Translatable(
                "onoSDK_stuck_pending_state",
                "Transaction stuck in pending state, please try again"
            )

        val TRANSACTION_FAILED =
            Translatable(
                "onoSDK_transaction_failed",
                "Transaction failed"
            )

        val CANCEL_TIMEOUT_ERROR =
            Translatable(
                "onoSDK_transaction_cancel_timeout",
                "Cancel timed out, undetermined"
            )

        val START_TRANSACTION_TIMEOUT_ERROR =
            Translatable(
                "onoSDK_transaction_start_timeout",
                "Start transaction timed out"
            )
    }

    /**
     * Terminal holds short uppercase strings as plain constants, plus the RKI group for
     * key-injection progress and failure texts.
     */
    object Terminal {
        val TERMINAL_SIGNATURE_REQUIRED = "PLEASE SIGN\nON YOCO APP"

        val TERMINAL_PROCESSING = "PROCESSING"
        val REMOVE_CARD = "REMOVE CARD"
        val ENTER_PIN = "ENTER PIN"

        val CARD_SWIPED_PIN_PROMPT = "Card Swiped"

        /**
         * Every non-function entry here except TERMINAL_DISCONNECTED is a String produced by
         * Localise.string once, when RKI is first accessed. Each keeps whatever Localise returned
         * at that moment. The functions below call Localise.string again on every call.
         */
        object RKI {
            val KEY_INJECTION_SUCCESSFUL =
                Localise.string(
                    "onoSDK_rki_successful",
                    "Key injection was successful"
                )

            val RKI_SERVER_REQUEST =
                Localise.string(
                    "onoSDK_rki_server_request",
                    "Contacting key injection server"
                )

            val RKI_INITIALIZING =
                Localise.string(
                    "onoSDK_rki_initialising",
                    "Initiating key injection"
                )

            val INJECTING_KEYS =
                Localise.string(
                    "onoSDK_rki_injecting_keys",
                    "Injecting keys to the card machine"
                )

            val RKI_DISABLED_OR_UNSUPPORTED =
                Localise.string(
                    "onoSDK_rki_disabled",
                    "Key injection is either disabled or not supported for this terminal model"
                )

            /**
             * Unlike its siblings, this is a Translatable rather than an already resolved String.
             */
            val TERMINAL_DISCONNECTED =
                Translatable(
                    "onoSDK_rki_terminal_disconnected",
                    "The terminal disconnected during key injection"
                )

            /**
             * The default text carries a %s placeholder, and the reason is passed as the only
             * argument. The returned String comes straight from Localise.string.
             */
            fun KEY_INJECTION_FAILED(reason: String): String {
                return Localise.string(
                    "onoSDK_rki_injection_failed",
                    "Key Injection failed: %s",
                    listOf(reason) // add the reason as a parameter
                )
            }

            /**
             * Returns plain English that is not routed through Localise. Each terminal is written
             * as manufacturer name, a dash, model name, then the serial number in parentheses. For
             * example, manufacturer X, model Y and serial 42 give X-Y(42). A null actual terminal
             * is written as "a NULL value".
             */
            fun CONNECTED_DIFFERENT_TERMINAL(
                expectedTerminal: TerminalModelInfo,
                actualTerminal: TerminalModelInfo?
            ): String {
                val actualTerminalInfo = if (actualTerminal == null) {
                    "a NULL value"
                } else {
                    "${actualTerminal.manufacturer.name}-${actualTerminal.model.name}(${actualTerminal.serialNumber})"
                }

                return "Terminal changed during the key injection request, " +
                        "expected current terminal to be ${expectedTerminal.manufacturer.name}-" +
                        "${expectedTerminal.model.name}(${expectedTerminal.serialNumber}) but found $actualTerminalInfo"
            }

            /**
             * statusMessage is converted with toString and passed as the sole argument for the %s
             * in the default text.
             */
            fun TERMINAL_IS_BUSY(busyTerminal: TerminalModelInfo): String {
                return Localise.string(
                    "onoSDK_rki_terminal_busy",
                    "Unable to initiate the key injection, the terminal is currently busy with: %s",
                    listOf(busyTerminal.statusMessage.toString()) // add the statusMessage as a parameter
                )
            }
        }
    }

    /**
     * Internal mixes const vals, which the compiler inlines at each use site, with plain vals.
     * REQUESTING_TIP and ABORTING_TIP_REQUEST run Localise.string when Internal is first
     * initialised.
     */
    object Internal {
        const val AWAITING_CARD_TIMEOUT_PLEASE_RETRY = "Card was not presented in time"

        const val DO_CHIP_NOT_NFC = "Use Chip not NFC"
        const val NFC_MULTIPLE_CARDS = "Multiple cards tapped"
        const val NFC_DECLINED_TRY_CHIP = "NFC declined, try using the CHIP"
        const val NFC_TRY_ANOTHER_CARD = "Insert or try another card"
        const val NFC_READ_FAILED = "NFC read failed"
        const val NO_TRANSACTION_DATA = "Unknown transaction data"
        const val EMV_APP_EMPTY = "EMV app empty"
        const val CHIP_READ_FAILED = "Chip read failed"
        const val CHIP_CARD_SWIPED = "Chip card was swiped, ask user to insert card"
        const val TIP_ENTRY_ON_TRAN_FLOW =
            "The transaction continues after tip entry was performed as part of the transaction flow"
        const val GAVE_UP_RETRY = "User chose to give up retrying"
        /**
         * Same text as Error.AMOUNT_LESS_OR_EQUAL_TO_ZERO. The wording covers a zero amount as
         * well as negative ones.
         */
        const val NEGATIVE_AMOUNT_FORBIDDEN =
            "Attempt to start transaction with amount less or equal to zero is not allowed"

        const val BLANK_SIGNATURE_PROVIDED = "Provided signature was blank"
        const val MASKED_PAN_NOT_RECEIVED = "We did not receive a masked pan from the QPOS"
        const val TRANSACTION_INITIALIZED = "Transaction initialized"
        val SDK_ALREADY_INSTANTIATED =
            "OnoSDK already instantiated, please only instantiate it once"
        const val RETRY = "Retry transaction"
        const val PROCESSING = "Processing"
        const val PLEASE_SEE_PHONE = "Please see phone"
        const val PIN_ONLY = "Please enter PIN"
        /**
         * Localise.string runs once, when Internal is initialised, not on every read. For that
         * reason this cannot be a const.
         */
        val REQUESTING_TIP = Localise.string(
            "onoSDK_requesting_tip",
            "Processing Tip amount request"
        )
        const val PROCESSING_PAYMENT = "Processing payment"
        const val CARD_WAS_REMOVED = "Card was removed"
        val CONNECTION_REFUSED =
            "Card machine refused connection, ensure card machine is not in pairing mode"
        /**
         * Same text as Error.UNKNOWN_CONNECTION_ERROR_OCCURRED.
         */
        val CONNECT_FAILED = "Please ensure your card machine is on and nearby"
        const val FAILED_TO_ENABLE_KEYPAD = "Failed to enable the Keypad"
        val REPAIR_TERMINAL = "Unpair and pair the card machine again."

        const val REVERSE_TRANSACTION_SIGNATURE_CAPTURE_CANCELLED =
            "Transaction cancelled while asking for signature"
        const val REVERSE_TRANSACTION_CANCELLED = "Transaction cancelled"
        val LINKING_FAILED = "Could not link to cloud terminal."
        val UNLINKING_FAILED = "Disconnecting cloud terminal failed."
        val CLOUD_TRANSACTION_CANCELLED = "Cloud transaction cancelled."
        const val APP_SELECTION_FAILED = "App selection failed"
        const val APP_SELECTION_TERMINATED = "Transaction terminated on App selection"

        const val CARDHOLDER_CANCELLED_TIPPING =
            "The cardholder cancelled the tip amount entry screen"

        const val MERCHANT_CANCELLED_TIPPING = "Tip request aborted by a merchant"
        const val CARDHOLDER_DENIED_TIPPING = "The cardholder refused to offer the tip"
        const val NEGATIVE_TIP_AMOUNT = "The entered TIP amount is negative"

        val NO_CARD_DATA = "The provided card data in null"
        val NO_TRACK_2_DATA = "The provided card data doesn't have the Track2 data"
        val NO_PIN_DATA = "The PIN Data from the card machine was null"
        val NO_PIN_KSN = "The PIN KSN from the card machine was null"

        val ABORTING_TIP_REQUEST = Localise.string(
            "onoSDK_cancelling_tip_request",
            "Canceling the Tip amount request"
        )

        /**
         * Uses CardPromptMode's toString rather than describe, so the text shows the enum's own
         * string form. chipInsertNotAllowed below does the same.
         */
        fun swipeNotAllowed(cardPromptMode: CardPromptMode): String {
            return "The card swiped while the $cardPromptMode prompt mode doesn't allow swiping"
        }

        fun chipInsertNotAllowed(cardPromptMode: CardPromptMode): String {
            return "The card inserted while the $cardPromptMode prompt mode doesn't allow card insertion"
        }

        /**
         * Both durations are measured back from endInitTime. Example: startInitTime 1000,
         * startInLock 1040 and endInitTime 1250 give "this took 250ms with 210ms mutex startup
         * delay". No ordering is checked, so times passed out of order produce negative figures.
         */
        fun sdkInitializedSuccessfully(
            startInitTime: Long,
            startInLock: Long,
            endInitTime: Long
        ): String {
            return "OnoSDK instantiated successfully, this took ${endInitTime - startInitTime}ms" +
                    " with ${endInitTime - startInLock}ms mutex startup delay"
        }

        fun rkiFailedError(error: String): String {
            return "Key injection failed ($error)"
        }

        /**
         * state is rendered with its toString.
         */
        fun unabortableState(state: ATransactionState): String {
            return "Ignore abort command because the transaction state: $state is not abortable"
        }

        /**
         * A null clientId prints as null. The two confirm functions below take a non-null switchId
         * instead.
         */
        fun foreignChargeResult(clientId: String?): String {
            return "the Charge api call was successful for unknown transaction(clientId=$clientId)"
        }

        fun foreignConfirmSuccess(switchId: String): String {
            return "the Confirm api call was successful for unknown transaction(switchId=$switchId)"
        }

        fun foreignConfirmFailure(switchId: String): String {
            return "the Confirm api call was unsuccessful for unknown transaction(switchId=$switchId)"
        }

        /**
         * terminalShortString is inserted as given, after "The ".
         */
        fun brokenPosAndCloudTerminalLink(terminalShortString: String): String {
            return "The $terminalShortString seems to have been unlinked from this POS"
        }
    }

    /**
     * Info holds retry and void prompt constants, functions that describe a request aimed at a
     * transaction other than the current one, and exactly two Translatables.
     */
    object Info {
        const val RETRY_OR_QUIT_TRANSACTION_AUTHORIZATION = "Retry or Quit transaction authorization"
        const val RETRY_OR_QUIT_TRANSACTION_FINALIZATION = "Retry or Quit transaction finalization"

        const val RETRY_OR_VOID_PROMPT_TIMEOUT =
            "Timeout waiting for a response from the retry or void prompt"

        const val RETRY_OR_VOID_PROMPT_TIMEOUT_ON_COMPLETED_TRANSACTION =
            "got a retry or void prompt timeout on a completed transaction"

        const val RETRY_OR_VOID_PROMPT_TIMEOUT_FOR_DIFFERENT_TRANSACTION =
            "got a retry or void prompt timeout for a different transaction"

        const val CANT_RETRY_AUTH_OR_FINALIZATION_ON_COMPLETED_TRANSACTION =
            "Ignoring an attempt to retry the authorization or finalization on a completed transaction"

        /**
         * retryClientTransactionId is typed Any and rendered through its toString, and a null
         * current id prints as null. The message names the incoming id first, then the current
         * one.
         */
        fun gotRetryRequestForDifferentTransaction(
            currentTransactionClientId: String?,
            retryClientTransactionId: Any
        ): String {
            return "We got a retry transaction authorization or finalization action for a different" +
                    " transaction(clientId:$retryClientTransactionId) than the current " +
                    "transaction(clientId:$currentTransactionClientId)."
        }

        /**
         * Same layout as gotRetryRequestForDifferentTransaction. The second parameter keeps its
         * retry name even though this message concerns a void action.
         */
        fun gotVoidRequestForDifferentTransaction(
            currentTransactionClientId: String?,
            retryClientTransactionId: Any
        ): String {
            return "We got a void transaction action for a different transaction" +
                    "(clientId:$retryClientTransactionId) than the current " +
                    "transaction(clientId:$currentTransactionClientId)."
        }

        val DATECS_APPROVED = Translatable(
            "onoSDK_approved",
            "Approved"
        )

        /**
         * The concatenated literals form a single default text with no argument list. Each
         * continuation piece starts with a space so the words do not run together.
         */
        val MAYBE_CARDHOLDER_GOT_SMS =
            Translatable(
                "onoSDK_sms_prompt",
                "Due to a connection error this transaction has failed, even though the cardholder" +
                        " may have received an SMS from their bank. This payment will be refunded back" +
                        " to the cardholder. Retry this payment and if the cardholder is concerned then" +
                        " please send them a receipt."
            )
    }
}
