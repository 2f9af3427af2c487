package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails

object OnoTransactionUtils {
    /**
     * Check whether the app should prompt for a pin from the cardholder.
     * @param serviceCode is a 3 digit string that indicates constraints with the card
     * @return Returns 'true'  if the user should be prompted for a pin
     *         Returns 'false' if pin prompt should be omitted.
     */
    fun shouldAskForPin(serviceCode: String): Boolean {
        val setOfPinRequired = setOf('0', '3', '5', '6', '7')
        // Only the last digit decides: "206" gives true and "201" false. An empty string throws
        // NoSuchElementException.
        return setOfPinRequired.contains(serviceCode.last())
    }

    /**
     * Check whether the app should attempt a chip transaction.
     * Check for the first digit of the service code. A 2 or 6 indicates a chip card.
     * @param serviceCode is a 3 digit string that indicates constraints with the card
     * @return true if the chip should be attempted
     */
    fun shouldAttemptChip(serviceCode: String): Boolean {
        val setOfChipCardCodes = setOf('2', '6')
        // Only the first digit decides: "201" gives true and "101" false. An empty string throws
        // NoSuchElementException.
        return setOfChipCardCodes.contains(serviceCode.first())
    }

    /**
     * Convert the proposed card prompt mode to one the terminal supports.
     * @param terminalModel is the model of the card reader being used
     *        proposedCardPresentationMode is the PromptMode which is chosen by the app
     * @return terminalCompatibleCardPromptMode is the terminal compatible PromptMode
     */
    fun getTerminalCompatibleCardPromptMode(
        terminalModel: TerminalModel,
        proposedCardPresentationMode: CardPromptMode,
    ): CardPromptMode? {
        // Only SHUTTLE with a tap-capable mode is converted. Other models, and modes that cannot
        // tap, are returned unchanged.
        return if (terminalModel == TerminalModel.SHUTTLE && proposedCardPresentationMode.canTapCard()) {
            // If the target terminal is a shuttle, convert the card presentation mode
            // to no-tap.
            CardPromptMode.noTapEquivalentCardPromptMode(proposedCardPresentationMode)
        } else {
            proposedCardPresentationMode
        }
    }

    /**
     * Check if the ARPC is required for the transaction
     * @param terminalModel is the model of the card reader being used
     *        presentationMode is the PresentationMode which is chosen by the app
     * @return isARPCRequired  true if ARPC is required
     */
    fun isArpcRequired(terminalModel: TerminalModel?,
                                presentationMode: PresentationMode?): Boolean {
        // For NFC the model decides, and a null model means false. CHIP always needs an ARPC. Any
        // other mode, including null, returns false.
        return if (presentationMode == PresentationMode.NFC) {
            terminalModel?.let { TerminalModel.requireArpcForNfc(it) } ?: false
        } else presentationMode == PresentationMode.CHIP
    }

    /**
     * Transfer an ErrorDetail, including its message, to a Cancelled ErrorDetail
     * depending on the position in which the cancelled occurred
     */
    fun cancellationErrorDetails(
        terminal: Terminal,
        errorDetails: ErrorDetails,
    ): ErrorDetails {
        // Details that are already Cancelled are kept as they are, so the side they recorded is
        // never overwritten.
        return if (errorDetails is Cancelled) {
            errorDetails
        } else {
            when (terminal.connectionType) {
                // Only INTEGRATED counts as a terminal-side cancel. Every other connection type is
                // treated as POS-side.
                ConnectionType.INTEGRATED -> Cancelled.OnTerminal(errorDetails.message.orEmpty())
                else -> Cancelled.OnPOS(errorDetails.message.orEmpty())
            }
        }
    }

    /**
     * Create a Cancelled ErrorDetail for a cancellation while asking for a signature,
     * depending on the position in which the cancelled occurred
     */
    fun cancelOnSignatureErrorDetails(
        terminal: Terminal?,
    ): ErrorDetails = if (terminal?.isIntegrated() == true) {
        // A null terminal fails the `== true` check, so it falls through to OnPOS.
        Cancelled.OnTerminal("Transaction cancelled while asking for signature")
    } else {
        Cancelled.OnPOS("Transaction cancelled while asking for signature")
    }
}
