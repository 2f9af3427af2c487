/*
 * Builds the five-line text screens shown on the card reader, plus how long each stays and which
 * transaction it reports. Each screen is a data-class value whose lines are optionally lowercased
 * and passed through OnoSdkUtils' capitalise, then joined with newlines by toCenteredText. The
 * companion object resolves its localised strings once and uses them in fixed preset screens for
 * payment, signature and key-injection progress. It also has factories for a transaction result, a
 * tip prompt and a card prompt. Callers read clearAfterMillis and completedTransactionData
 * alongside the rendered text.
 */
package com.melvavik.ono.common.miura.models

import com.melvavik.ono.common.formattedAmount
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.utils.OnoSdkUtils

/**
 * Any line left null renders as an empty line. Line length is not checked here. A clearAfterMillis
 * of 0 is the default for screens that carry no timeout.
 */
data class OnoMiuraText constructor(
    val topLineMaxOf21Chars: String? = null,
    val secondLineMaxOf21Chars: String? = null,
    val thirdLineMaxOf21Chars: String? = null,
    val forthLineMaxOf21Chars: String? = null,
    val fifthLineMaxOf21Chars: String? = null,
    val capitalizeLines: Boolean = true,
    val clearAfterMillis: Long = 0L,
    val completedTransactionData: Pair<String, TransactionState>? = null
) {

    /**
     * Always yields exactly five slots separated by four newlines, even when lines are null. For
     * example, a screen with only the third line "X" set and capitalisation off renders as
     * "\n\nX\n\n".
     */
    fun toCenteredText(): String {
        return "${centeredTextOrEmptyString(capitalizeLine(topLineMaxOf21Chars))}\n${centeredTextOrEmptyString(capitalizeLine(secondLineMaxOf21Chars))}\n${centeredTextOrEmptyString(capitalizeLine(thirdLineMaxOf21Chars))}\n${centeredTextOrEmptyString(capitalizeLine(forthLineMaxOf21Chars))}\n${centeredTextOrEmptyString(capitalizeLine(fifthLineMaxOf21Chars))}"
    }

    /**
     * Returns the line unchanged, adding no padding, or "" for null, so a missing line still keeps
     * its slot between the newlines.
     */
    private fun centeredTextOrEmptyString(someString: String?): String {
        return someString?.let { "$it" } ?: ""
    }

    /**
     * The whole line is lowercased first, so only what capitalise changes ends up uppercase. Null
     * passes through as null. Screens whose casing must survive set capitalizeLines to false.
     */
    private fun capitalizeLine(someString: String?): String? {
        return if (capitalizeLines) {
            someString?.lowercase()?.let { with(OnoSdkUtils) { it.capitalise() } }
        } else {
            someString
        }
    }

    companion object {

        /**
         * These lookups run once, when the companion object is initialised. The second argument is
         * the fallback text.
         */
        private val STR_PROCESSING = Localise.string("onoSDK_processing", "Processing")
        private val STR_PAYMENT = Localise.string("onoSDK_payment", "payment...")
        private val STR_SIGNATURE = Localise.string("onoSDK_signature", "Signature")
        private val STR_REQUIRED = Localise.string("onoSDK_required", "required")
        private val STR_CHIP_NOT_READ = Localise.string("onoSDK_chip_not_read", "Chip Cannot Be Read")
        private val STR_PLEASE_SWIPE_CARD = Localise.string("onoSDK_please_swipe_card", "Please Swipe card")
        private val STR_ADD_TIP = Localise.string("onoSDK_add_tip", "Add a tip?")
        /**
         * The spacing inside this string lays out the two choices on a single line, and it is
         * shown with capitalisation off.
         */
        private val STR_CONFIRM= Localise.string("onoSDK_confirm", "[X] No        [✓] Yes")

        val PROCESSING = OnoMiuraText(
            secondLineMaxOf21Chars = STR_PROCESSING,
            thirdLineMaxOf21Chars = STR_PAYMENT
        )

        val SIGN_ON_APP = OnoMiuraText(
            secondLineMaxOf21Chars = STR_SIGNATURE,
            thirdLineMaxOf21Chars = STR_REQUIRED
        )

        /**
         * This has the same content as PROCESSING, so the data class's generated equals treats the
         * two screens as equal.
         */
        val SUBMITTING_SIGNATURE = OnoMiuraText(
            secondLineMaxOf21Chars = STR_PROCESSING,
            thirdLineMaxOf21Chars = STR_PAYMENT
        )

        val ERROR_READING_CHIP_FALLBACK_SWIPE = OnoMiuraText(
            secondLineMaxOf21Chars = STR_CHIP_NOT_READ,
            thirdLineMaxOf21Chars = STR_PLEASE_SWIPE_CARD
        )

        private val STR_INSERT_CARD = Localise.string("onoSDK_insert_card", "Insert card")
        private val STR_SWIPE_CARD = Localise.string("onoSDK_swipe_card", "Swipe card")
        private val STR_INSERT_SWIPE_CARD = Localise.string("onoSDK_insert_swipe_card", "Insert or swipe card")

        private val STR_HEADLINE = Localise.string("onoSDK_headline", "Key update status:")
        private val STR_FAILED = Localise.string("onoSDK_failed", "Failed")
        private val STR_REQUESTING_KEYS = Localise.string("onoSDK_request_keys", "Requesting keys")
        private val STR_SUCCESSFUL = Localise.string("onoSDK_successful", "Successful")
        private val STR_FETCHING_P2PE = Localise.string("onoSDK_fetching_p2pe_files", "Fetching P2PE Files")
        private val STR_INJECTING_KEYS = Localise.string("onoSDK_injecting_keys", "Injecting Keys")
        private val STR_VERIFYING_RKI = Localise.string("onoSDK_verifying_rki", "Verifying RKI")
        private val STR_RKI_FAILED = Localise.string("onoSDK_rki_failed", "RKI failed")
        private val STR_REBOOTING_DEVICE = Localise.string("onoSDK_rebooting", "Rebooting device...")
        private val STR_UPDATE_COMPLETE = Localise.string("onoSDK_update_complete", "Update Complete")
        private val STR_CONNECTED = Localise.string("onoSDK_connected", "Connected")

        /**
         * Every key-update screen puts the shared headline on the second line and the current step
         * on the third.
         */
        val RKI_KEY_INJECTION_FAILED = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_FAILED
        )

        val RKI_REQUEST_KEYS = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_REQUESTING_KEYS
        )

        /**
         * Only final outcomes such as success, failure and the transaction result set a 10000 ms
         * clear time. Progress screens keep the default of 0.
         */
        val RKI_KEY_INJECTION_SUCCESS = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_SUCCESSFUL,
            clearAfterMillis = 10000
        )

        val RKI_GET_P2PE_FILES = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_FETCHING_P2PE
        )

        val RKI_PROCESSING_INJECTING_KEYS = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_INJECTING_KEYS
        )

        val RKI_KEY_INJECTION_VERIFICATION = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_VERIFYING_RKI
        )

        val RKI_KEY_INJECTION_VERIFICATION_FAILED = OnoMiuraText(
            secondLineMaxOf21Chars = STR_HEADLINE,
            thirdLineMaxOf21Chars = STR_RKI_FAILED,
            clearAfterMillis = 10000
        )

        val REBOOTING = OnoMiuraText(
            thirdLineMaxOf21Chars = STR_REBOOTING_DEVICE
        )

        val UPDATE_COMPLETE = OnoMiuraText(
            thirdLineMaxOf21Chars = STR_UPDATE_COMPLETE
        )

        /**
         * Capitalisation is off so the second line keeps its exact casing.
         */
        val IDLE_DISPLAY_TEXT = OnoMiuraText(
            secondLineMaxOf21Chars = "Acme",
            thirdLineMaxOf21Chars = STR_CONNECTED,
            capitalizeLines = false
        )

        /**
         * With no additional message, the localised state text goes on the third line. With a
         * message, the state text moves to the second line and the message takes the third. Both
         * forms clear after 10000 ms and pair clientTransactionId with the state. The state's enum
         * name is passed as the format argument and also builds the fallback "Payment <name>".
         */
        fun transactionInState(transaction: Transaction, additionalMessage: String?): OnoMiuraText {
            val state = transaction.state

            return if (additionalMessage == null) OnoMiuraText(
                thirdLineMaxOf21Chars = Localise.string(
                    "onoSDK_payment_state",
                    "Payment ${state.name}",
                    listOf(state.name),
                ),
                clearAfterMillis = 10000,
                completedTransactionData = transaction.clientTransactionId to transaction.state,
            ) else OnoMiuraText(
                secondLineMaxOf21Chars = Localise.string(
                    "onoSDK_payment_state",
                    "Payment ${state.name}",
                    listOf(state.name),
                ),
                thirdLineMaxOf21Chars = additionalMessage,
                clearAfterMillis = 10000,
                completedTransactionData = transaction.clientTransactionId to transaction.state,
            )
        }

        /**
         * The amount is divided by 100F before formatting, so 1250 becomes 12.5f, and the top line
         * is the currency symbol, a space and formattedAmount's result. Capitalisation is off so
         * the symbol and the confirm text keep their case.
         */
        fun DO_YOU_WANT_TO_TIP(amount: Long, currency: OnoCurrency): OnoMiuraText {
            return OnoMiuraText(
                topLineMaxOf21Chars = "${currency.symbol} ${formattedAmount((amount / 100F))}",
                thirdLineMaxOf21Chars = STR_ADD_TIP,
                forthLineMaxOf21Chars = STR_CONFIRM,
                capitalizeLines = false,
            )
        }

        fun presentCardPrompt(
            cardPresentationMode: CardPromptMode,
            transactionCurrency: OnoCurrency,
            amountInCents: Long,
        ): OnoMiuraText {
            // Both insert-only modes map to the insert prompt, and both swipe-only modes map to
            // the swipe prompt. Every other mode, including any added later, falls to the combined
            // insert-or-swipe prompt.
            val str = when (cardPresentationMode) {
                CardPromptMode.INSERT_ONLY -> STR_INSERT_CARD
                CardPromptMode.SWIPE_ONLY,
                CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN -> STR_SWIPE_CARD
                CardPromptMode.INCORRECT_PIN_INSERT_ONLY -> STR_INSERT_CARD
                else -> STR_INSERT_SWIPE_CARD
            }

            // capitalizeLines keeps its default of true here, so the amount line is lowercased and
            // capitalised like the prompt. The amount uses the same cents-to-units division as the
            // tip screen.
            return OnoMiuraText(
                topLineMaxOf21Chars = "${transactionCurrency.symbol} ${formattedAmount((amountInCents / 100F))}",
                thirdLineMaxOf21Chars = str
            )
        }
    }
}
