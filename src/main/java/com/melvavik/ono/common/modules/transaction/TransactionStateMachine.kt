/*
 * Reduces each store action into a new TransactionStateData and a list of follow-up actions or
 * commands, holding the one current transaction together with its terminal, terminal config and
 * merchant id. consumeAction handles the actions that need no live transaction (merchant, config,
 * initialise, dismiss) and sends every other action through transactionAction, but only when both
 * a transaction and a terminal are set. Most steps copy the transaction into a new state and emit
 * commands for the reader, the API or the timeline. Every ending path goes through endTransaction,
 * which queues a TransactionCompleted action; completed turns that action into the one-time
 * completion commands. The private then helper chains a second step onto a result, so the commands
 * of both steps are kept in order.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.Declined
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.FallbackEntry
import com.melvavik.ono.common.modules.transaction.models.FinalizationData
import com.melvavik.ono.common.modules.transaction.models.Invalid
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.TransactionError
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.utils.Messages

/**
 * The current transaction, from the request the terminal machine hands over, through the card,
 * authorisation, signature and finalisation, to its completion. The reader's and the API's
 * actions move it on; the commands it emits go to the reader, the API and the listener.
 */
object TransactionStateMachine : StateMachine<TransactionStateData> {

    override val name = "Transaction"

    /**
     * No transaction and no terminal, so consumeAction's fallback branch ignores every transaction
     * action until InitializeTransaction sets both; the config starts from TerminalConfig's
     * defaults.
     */
    override val initialState = TransactionStateData(
        transaction = null,
        terminal = null,
        terminalConfig = TerminalConfig(),
    )

    /**
     * Reads this machine's slice of the whole store map through getCurrentState; null before any
     * initialisation and after a completed transaction has been dismissed.
     */
    fun getTransaction(state: Map<String, StoreData>): Transaction? = getCurrentState(state).transaction

    /**
     * The action came when the transaction was in none of the expected states: the transaction is
     * left as it is, and the timeline records it.
     */
    fun dispatchTransactionNotInExpectedState(
        expectedStates: Set<TransactionState>,
        state: TransactionStateData,
        action: Action,
    ): StateMachineResult<TransactionStateData> {
        // The details carry the transaction's current state (null when there is no transaction),
        // the set the caller expected and the action itself, so the warning shows all three.
        val error = TransactionErrorDetails.NotInExpectedState(state.transaction?.state, expectedStates, action)
        Logger.w(tag(), "${action.fullToString()} ignored: ${error.toMap()}")
        // The state is returned unchanged; the only command is a red timeline event naming the
        // action, so the ignored action leaves a visible trace without moving the transaction.
        return StateMachineResult(
            state,
            listOf(
                ActivityTimelineActions.EventOccurred(
                    ActivityEvent(ActivityEventName.TRANSACTION_IN_WRONG_STATE, action.fullToString(), "red")
                )
            )
        )
    }

    /**
     * Ends the transaction in ERROR with the given details.
     */
    fun dispatchTransactionErrorOccurred(
        state: TransactionStateData,
        errorDetails: ErrorDetails,
    ): StateMachineResult<TransactionStateData> = endTransaction(state, TransactionState.ERROR, errorDetails)

    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<TransactionStateData> {
        // Narrows the generic StoreData to this machine's data type before any branch reads it.
        val state = castStoreData(storeData)
        // Merchant, config, initialise and dismiss actions are handled even with no transaction. A
        // dismissal clears only a completed transaction, so one arriving while a transaction is
        // live is ignored. Any other action needs both a transaction and a terminal: if either is
        // null the let chain gives null, and the state comes back unchanged with no commands.
        return when (action) {
            is OnoActions.IdentifyMerchant -> StateMachineResult(state.copy(onoMerchantId = action.id))
            is OnoActions.ClearMerchant -> StateMachineResult(state.copy(onoMerchantId = null))
            is TerminalActions.SetTerminalConfig ->
                if (state.terminal == null || state.terminal.manufacturer == action.manufacturer) {
                    // The config is taken only when no terminal is set yet or the action's
                    // manufacturer matches the current terminal's; a config for another
                    // manufacturer leaves the state as it is.
                    StateMachineResult(state.copy(terminalConfig = action.config))
                } else StateMachineResult(state)

            is TransactionActions.InitializeTransaction -> initializeTransaction(state, action)
            is TransactionCommands.TransactionDismissed ->
                if (state.transaction?.isCompleted == true) StateMachineResult(state.copy(transaction = null)) else StateMachineResult(state)

            else -> state.transaction?.let { transaction ->
                state.terminal?.let { terminal -> transactionAction(state, transaction, terminal, action) }
            } ?: StateMachineResult(state)
        }
    }

    /**
     * Applies one action to the live transaction and terminal, returning the new state and the
     * commands or follow-up actions that continue the flow; unknown actions go to
     * unhandledOrIgnored.
     */
    private fun transactionAction(
        state: TransactionStateData,
        transaction: Transaction,
        terminal: Terminal,
        action: Action,
    ): StateMachineResult<TransactionStateData> {
        // Once the transaction is completed, every action but completion and the completed-screen
        // reports is ignored, so late reader or API events cannot change its final state.
        if (transaction.isCompleted) {
            // TransactionCompleted is matched here and again in the main branch list, so it
            // reaches completed whether or not the transaction counts as completed yet. On the
            // terminal, approval is judged by the reported state being APPROVED; the SDK UI
            // reports success directly.
            return when (action) {
                is TransactionActions.TransactionCompleted -> completed(state, transaction, terminal, action)
                is TransactionActions.CompletedScreenShownOnTerminal -> screenShown(state, action.clientTransactionId, action.transactionState == TransactionState.APPROVED)
                is TransactionActions.CompletedScreenShownOnSdkUi -> screenShown(state, action.clientTransactionId, action.wasSuccess)
                else -> StateMachineResult(state)
            }
        }
        // A local helper that copies the transaction into newState and keeps the old
        // internalDescription when message is null; the vararg commands become the result's
        // command list. For example, moveTo(EMV_APP_SELECTED) changes only the state and emits
        // nothing.
        fun moveTo(newState: TransactionState, message: String? = null, vararg commands: Action) = StateMachineResult(
            state.copy(transaction = transaction.copy(state = newState, internalDescription = message ?: transaction.internalDescription)),
            commands.toList()
        )
        // The branches follow the card flow from INITIALIZED through PRESENT_CARD, CARD_PRESENTED,
        // READING_CARD, PIN entry, EMV selection and PROCESSING, each recording the reader's
        // message where it has one. CardPresented stores the presentation mode as the transaction
        // type, which later decides ARPC, chip finalisation and card removal. ChipCardSwiped keeps
        // the state and changes only the description, and PinDigitEntered changes nothing. An EMV
        // choice made on the app is submitted to the reader; a choice made on the reader only
        // moves the state.
        return when (action) {
            is TransactionActions.Initialized -> moveTo(TransactionState.INITIALIZED, action.message)
            is TransactionActions.AwaitingCard -> moveTo(
                TransactionState.PRESENT_CARD, action.message, ActivityTimelineActions.TaskBegan(ActivityTaskName.AWAITING_CARD)
            )
            is TransactionActions.CardPresented -> StateMachineResult(
                state.copy(transaction = transaction.copy(state = TransactionState.CARD_PRESENTED, type = action.presentationMode)),
                listOf(ActivityTimelineActions.TaskEnded(ActivityTaskName.AWAITING_CARD))
            )
            is TransactionActions.ReadingCard -> moveTo(TransactionState.READING_CARD, action.message)
            is TransactionActions.ChipCardSwiped -> moveTo(transaction.state, Messages.Internal.CHIP_CARD_SWIPED)
            is TransactionActions.AwaitingPinEntry -> moveTo(
                if (action.isLastPinEntry) TransactionState.ENTER_PIN_FINAL else TransactionState.ENTER_PIN, action.message
            )
            is TransactionActions.PinDigitEntered -> StateMachineResult(state)
            is TransactionActions.AwaitingEMVSelection -> StateMachineResult(
                state.copy(transaction = transaction.copy(state = TransactionState.SELECT_EMV_APP, emvApplications = action.emvApplicationsList)),
                listOf(TransactionCommands.SelectEMVApplication(transaction, action.emvApplicationsList))
            )
            is TransactionActions.EMVAppSelectedOnApp -> moveTo(
                TransactionState.EMV_APP_SELECTED, null, TransactionCommands.SubmitEMVOption(action.emvOption, terminal)
            )
            is TransactionActions.EMVAppSelectedOnReader -> moveTo(TransactionState.EMV_APP_SELECTED)
            is TransactionActions.TransactionProcessing -> moveTo(TransactionState.PROCESSING, action.message)

            is TransactionActions.AuthorizationData -> {
                // The previous maskedPan is kept when the action carries none, and the
                // single-tap-and-PIN marker is set only for such a response; otherwise the earlier
                // value stays.
                val authorizing = transaction.copy(
                    state = TransactionState.AUTHORIZING,
                    authorizationTLV = action.authorizationTLV,
                    transactionData = action.tradeData,
                    maskedPan = action.maskedPan ?: transaction.maskedPan,
                    singleTapAndPin = if (action.isSingleTapAndPinResponse) Transaction.SINGLE_TAP_AND_PIN_RESPONSE else transaction.singleTapAndPin,
                )
                // The command carries the updated copy, not the old transaction, so the API gets
                // the TLV and trade data that just arrived; the AUTHORIZING task begun here is
                // ended in authorizationResponse.
                StateMachineResult(
                    state.copy(transaction = authorizing),
                    listOf(
                        ActivityTimelineActions.TaskBegan(ActivityTaskName.AUTHORIZING),
                        TransactionCommands.AuthorizeTransaction(authorizing, terminal, state.onoIncludeReceiptInfo),
                    )
                )
            }
            is TransactionActions.AuthorizationResponse -> authorizationResponse(state, transaction, terminal, action)
            is TransactionActions.AuthorizationFailed -> dispatchTransactionErrorOccurred(
                state.copy(transaction = transaction.copy(switchTransactionId = action.maybeOnoTransactionId ?: transaction.switchTransactionId)),
                action.errorDetails
            )

            is TransactionActions.FinalizationTLV -> {
                // A reversal TLV finalises with REJECT and any other with CONFIRM;
                // finalizeTransaction later sends CONFIRM as APPROVED and REJECT as DECLINED.
                val finalizeState = if (action.isReversalTLV) FinalizeState.REJECT else FinalizeState.CONFIRM
                // The finalisation data is only stored here; the state does not move, and the
                // signature check is queued as a follow-up action that runs against the updated
                // state.
                StateMachineResult(
                    state.copy(transaction = transaction.copy(finalizationData = FinalizationData(action.finalizationTLV, finalizeState))),
                    listOf(TransactionActions.CheckSignatureRequirement())
                )
            }
            is TransactionActions.CheckSignatureRequirement -> TransactionSignatureRequirementFunction(
                setOf(TransactionState.AUTHORIZING, TransactionState.PROCESSING_ARPC),
                state,
                action
            )(transaction to terminal)
            is TransactionActions.FinalizeTransaction -> finalizeTransaction(state, transaction)
            is TransactionActions.FinalizationResponse -> endTransaction(state, action.transactionState, null, action.message)
            is TransactionActions.FinalizationFailed -> dispatchTransactionErrorOccurred(state, action.errorDetails)

            is TransactionActions.SignatureProvided -> TransactionSignatureProvidedFunction(
                setOf(TransactionState.SIGNATURE_REQUIRED),
                action,
                state
            )(transaction to terminal)
            is TransactionActions.SubmitSignature -> transaction.signature?.let { signature ->
                transaction.switchTransactionId?.let { switchTransactionId ->
                    moveTo(
                        TransactionState.SUBMITTING_SIGNATURE,
                        null,
                        TransactionCommands.SubmitSignature(
                            transaction.clientTransactionId,
                            switchTransactionId,
                            transaction.sdkTransactionId,
                            signature,
                            terminal
                        )
                    )
                } ?: dispatchTransactionErrorOccurred(state, Invalid.TransactionId())
            } ?: dispatchTransactionErrorOccurred(state, TransactionErrorDetails.SignatureMissing())
            is TransactionActions.SignatureSubmitted -> afterSignature(
                state.copy(transaction = transaction.copy(state = TransactionState.SIGNATURE_SUBMITTED)), terminal
            )
            is TransactionActions.SignatureSubmissionFailed -> dispatchTransactionErrorOccurred(state, action.errorDetails)
            is TransactionActions.SubmitSignatureTimeout ->
                if (transaction.state == TransactionState.SIGNATURE_REQUIRED) {
                    // The timeout ends the transaction only while it still waits in
                    // SIGNATURE_REQUIRED; a timeout arriving after the signature has been provided
                    // or submitted is ignored.
                    dispatchTransactionErrorOccurred(state, TimedOut.DuringSignature(null))
                } else StateMachineResult(state)

            is TransactionActions.AskUserForRetryOrVoid -> StateMachineResult(
                state, listOf(TransactionCommands.AskUserForRetryOrVoid(transaction, action.message))
            )
            is TransactionActions.RetryAuthorizationOrFinalization ->
                if (transaction.state == TransactionState.FINALIZING) {
                    // A retry while FINALIZING re-enters finalizeTransaction through the action,
                    // which rebuilds the command from the stored finalisation data. In any other
                    // state authorisation is sent again with the current transaction. The state is
                    // unchanged in both cases, so a retry can be repeated.
                    StateMachineResult(state, listOf(TransactionActions.FinalizeTransaction(terminal)))
                } else {
                    StateMachineResult(state, listOf(TransactionCommands.AuthorizeTransaction(transaction, terminal, state.onoIncludeReceiptInfo)))
                }
            is TransactionActions.QuitRetryAuthorizingOrFinalizing -> StateMachineResult(
                state, listOf(TransactionCommands.BackgroundVoidTransaction(transaction))
            ).then {
                // The void command is emitted first, and then appends the error step's commands
                // after it, so BackgroundVoidTransaction always precedes the TransactionCompleted
                // action that endTransaction queues.
                dispatchTransactionErrorOccurred(
                    it,
                    if (transaction.state == TransactionState.FINALIZING) {
                        // The quit counts as quitting finalisation only in FINALIZING; every other
                        // state counts as quitting authorisation.
                        TransactionErrorDetails.QuitFinalizationRetryByUser(transaction.clientTransactionId)
                    } else {
                        TransactionErrorDetails.QuitAuthorizationRetryByUser(transaction.clientTransactionId)
                    }
                )
            }
            is TransactionActions.VoidTransaction -> StateMachineResult(state, listOf(TransactionCommands.BackgroundVoidTransaction(transaction)))

            is TransactionActions.TransactionFallback -> fallback(state, transaction, terminal, action)
            is TransactionActions.TransactionErrorOccurred -> StateMachineResult(
                state,
                listOfNotNull(
                    if (action.shouldAbortTransaction) TransactionCommands.AbortTransaction(action.errorDetails, false, terminal) else null
                )
            ).then { dispatchTransactionErrorOccurred(it, action.errorDetails) }
            is TransactionActions.TransactionTimeOut -> dispatchTransactionErrorOccurred(
                state, action.timeOutDetails ?: TimedOut.Unknown(action.message)
            )
            is TransactionActions.TransactionCancelled -> endTransaction(
                state,
                TransactionState.ABORTED,
                action.cancelledDetails ?: transaction.cancelRequest ?: Cancelled.OnTerminal(action.message ?: "Transaction cancelled"),
                action.message
            )
            is TransactionActions.TransactionDeclinedByTerminalOrCard -> endTransaction(
                state,
                TransactionState.DECLINED,
                Declined.ByTerminalOrCard(action.debuggingInfo, action.userDescription?.let { -it }),
                action.message
            )
            is TransactionActions.TransactionDeclinedBySwitch -> endTransaction(
                state, TransactionState.DECLINED, TransactionErrorDetails.ChargeDeclined(action.chargeMessage), action.chargeMessage
            )
            is TransactionActions.PinEntryTimeout -> dispatchTransactionErrorOccurred(state, TimedOut.DuringPinEntry(action.clientTransactionId))
            is TransactionActions.AppSelectionTimeout ->
                dispatchTransactionErrorOccurred(state, TimedOut.DuringApplicationSelection(action.clientTransactionId))

            is TerminalActions.UserCancellingTransaction -> userCancelling(state, transaction, terminal, action.message)
            is TerminalActions.FailTransaction -> StateMachineResult(
                state, listOf(TransactionCommands.AbortTransaction(action.error, true, terminal))
            ).then { dispatchTransactionErrorOccurred(it, action.error) }

            is TransactionActions.StatelessTransactionStarted -> StateMachineResult(
                state.copy(statelessTransaction = true, transaction = transaction.copy(state = TransactionState.STATELESS_PROCESSING))
            )
            is TransactionActions.StatelessTransactionProgressUpdated -> StateMachineResult(
                state.copy(transaction = transaction.copy(progress = action.state, internalDescription = action.description ?: transaction.internalDescription))
            )
            is TransactionActions.StatelessTransactionAmountUpdated -> StateMachineResult(
                state.copy(transaction = transaction.copy(amountInCents = action.amountInCents))
            )
            is TransactionActions.StatelessTransactionCompleted -> endTransaction(
                state.copy(
                    transaction = transaction.copy(
                        onoTransactionResult = action.result ?: transaction.onoTransactionResult,
                        switchTransactionId = action.result?.switchTransactionId ?: transaction.switchTransactionId,
                        chargeResult = action.result?.chargeResult ?: transaction.chargeResult,
                    )
                ),
                action.transactionState,
                action.errorDetails ?: chargeErrorDetails(action.transactionState, action.message),
                action.message
            )
            is TransactionActions.StatelessTransactionCancelFailed -> StateMachineResult(state, listOf(TransactionCommands.TransactionCancelFailed()))

            is TransactionActions.TransactionCompleted -> completed(state, transaction, terminal, action)
            else -> unhandledOrIgnored(state, action, TransactionActions::class)
        }
    }

    /**
     * Checks the busy terminal, then the currency, then the card prompt mode. The first failure
     * returns StartTransactionFailed and leaves the state untouched, so a failed start never
     * replaces the current transaction or terminal.
     */
    private fun initializeTransaction(
        state: TransactionStateData,
        action: TransactionActions.InitializeTransaction,
    ): StateMachineResult<TransactionStateData> {
        // Only an uncompleted transaction makes the terminal busy; a completed one that was never
        // dismissed is simply replaced.
        val busy = state.transaction?.takeIf { !it.isCompleted }
        // The same client transaction id passes the check, so a repeated InitializeTransaction for
        // the running transaction replaces it with a new INITIALIZING one instead of failing.
        if (busy != null && busy.clientTransactionId != action.clientTransactionUUID) {
            return StateMachineResult(
                state,
                listOf(TransactionCommands.StartTransactionFailed(TransactionErrorDetails.IncorrectTerminalState(
                    Messages.Error.transactionFailedWithBusyTerminal(busy.toShortString())
                )))
            )
        }
        // valueOrNull gives null for a currency code it does not know, and the start fails with
        // Invalid.Currency naming that code.
        val currency = OnoCurrency.valueOrNull(action.currency)
            ?: return StateMachineResult(state, listOf(TransactionCommands.StartTransactionFailed(Invalid.Currency(action.currency))))
        // Null means the terminal model cannot use the requested presentation mode. Otherwise the
        // mode returned here, not the one requested, is stored on the transaction and sent with
        // StartTransaction.
        val cardPromptMode = OnoTransactionUtils.getTerminalCompatibleCardPromptMode(action.terminal.model, action.cardPresentationMode)
            ?: return StateMachineResult(
                state,
                listOf(TransactionCommands.StartTransactionFailed(TransactionErrorDetails.IncorrectTerminalState(
                    -Messages.Error.unsupportedCardPromptMode(action.cardPresentationMode, action.terminal.model)
                )))
            )
        // Starts in INITIALIZING with no type, switch id or results; the fallback history and
        // switch fallback response code are taken from the action as given.
        val transaction = Transaction(
            amountInCents = action.amountInCents,
            state = TransactionState.INITIALIZING,
            transactionType = action.transactionType,
            clientTransactionId = action.clientTransactionUUID,
            currency = currency,
            initiatedBy = action.initiatedBy,
            cardPresentationMode = cardPromptMode,
            fallbackHistory = action.fallbackHistory,
            switchFallbackResponseCode = action.switchFallbackResponseCode,
            askForTipOnCardMachine = action.askForTipOnCardMachine,
            sdkTransactionId = action.sdkUniqueTransactionId,
            tipAmountInCentsIncludedInAmount = action.tipAmountInCentsIncludedInAmount,
            metadata = action.metadata,
        )
        // statelessTransaction is reset to false, so an earlier stateless run cannot suppress card
        // removal at this transaction's completion. The terminal stored here is the one every
        // later transaction action requires.
        return StateMachineResult(
            state.copy(transaction = transaction, terminal = action.terminal, statelessTransaction = false),
            listOf(
                ActivityTimelineActions.TaskBegan(ActivityTaskName.TRANSACTION),
                TransactionCommands.StartTransaction(
                    transaction,
                    action.terminal,
                    state.onoMerchantId ?: "",
                    cardPromptMode
                ),
            )
        )
    }

    /**
     * A chip (or, where the model needs it, a tap) card gets the issuer's response back; the
     * others go straight to the signature check.
     */
    private fun authorizationResponse(
        state: TransactionStateData,
        transaction: Transaction,
        terminal: Terminal,
        action: TransactionActions.AuthorizationResponse,
    ): StateMachineResult<TransactionStateData> {
        // The result and the switch id and charge result copied out of it are stored on the
        // transaction, where finalizeTransaction, afterSignature and completed later read them.
        val result = action.onoTransactionResult
        val authorized = transaction.copy(
            onoTransactionResult = result,
            switchTransactionId = result.switchTransactionId,
            chargeResult = result.chargeResult,
        )
        // The decision uses the terminal model and the presentation type recorded at
        // CardPresented.
        val arpcRequired = OnoTransactionUtils.isArpcRequired(terminal.model, transaction.type)
        return if (arpcRequired) {
            // PROCESSING_ARPC is one of the two states the signature check accepts, so the flow
            // continues once the reader has handled the issuer response data sent here.
            StateMachineResult(
                state.copy(transaction = authorized.copy(state = TransactionState.PROCESSING_ARPC)),
                listOf(
                    ActivityTimelineActions.TaskEnded(ActivityTaskName.AUTHORIZING),
                    ActivityTimelineActions.TaskBegan(ActivityTaskName.ARPC_HANDLING),
                    TransactionCommands.SubmitArpc(result.paymentInfo?.cardInfo?.issuerResponseData ?: SensitiveString(""), terminal),
                )
            )
        } else {
            // Without ARPC the copy keeps its AUTHORIZING state, which the signature check also
            // accepts, and that check is queued directly.
            StateMachineResult(
                state.copy(transaction = authorized),
                listOf(ActivityTimelineActions.TaskEnded(ActivityTaskName.AUTHORIZING), TransactionActions.CheckSignatureRequirement())
            )
        }
    }

    /**
     * Sends the finalisation to the API using the data stored at FinalizationTLV and the switch id
     * from the authorisation response. If either is missing, the transaction ends in ERROR
     * instead.
     */
    private fun finalizeTransaction(state: TransactionStateData, transaction: Transaction): StateMachineResult<TransactionStateData> {
        val finalizationData = transaction.finalizationData
            ?: return dispatchTransactionErrorOccurred(state, TransactionErrorDetails.FinalizationDataMissing(transaction.clientTransactionId))
        val switchTransactionId = transaction.switchTransactionId
            ?: return dispatchTransactionErrorOccurred(state, Invalid.TransactionId())
        // The reply comes back as FinalizationResponse, which ends the transaction in the state it
        // reports, or as FinalizationFailed, which ends it in ERROR.
        return StateMachineResult(
            state.copy(transaction = transaction.copy(state = TransactionState.FINALIZING)),
            listOf(
                ActivityTimelineActions.TaskBegan(ActivityTaskName.FINALIZING),
                TransactionCommands.FinalizeTransaction(
                    transaction.clientTransactionId,
                    switchTransactionId,
                    transaction.sdkTransactionId,
                    if (finalizationData.finalizeState == FinalizeState.CONFIRM) TransactionState.APPROVED else TransactionState.DECLINED,
                    finalizationData,
                )
            )
        )
    }

    /**
     * Once the signature is in, an approved chip transaction is finalised, any other ends with
     * its charge result.
     */
    private fun afterSignature(state: TransactionStateData, terminal: Terminal): StateMachineResult<TransactionStateData> {
        // The only caller passes a state whose transaction it has just set to SIGNATURE_SUBMITTED,
        // so the assertion holds there.
        val transaction = state.transaction!!
        // The stored charge result string is parsed into a state; a missing or unrecognised string
        // gives null and leads to the NoAuthResponse error below.
        val chargeState = transaction.chargeResult?.let { TransactionState.fromStringOrNull(it) }
        return when {
            // For example, a chip card with an APPROVED charge result is finalised first, while
            // the same approval on a non-chip card ends APPROVED at once. A DECLINED result ends
            // DECLINED on any card.
            transaction.type?.isChip == true && chargeState == TransactionState.APPROVED ->
                StateMachineResult(state, listOf(TransactionActions.FinalizeTransaction(terminal)))
            // No error details are passed; completed later derives ChargeDeclined or ChargeError
            // from the final state and the charge result message stored as the description.
            chargeState != null -> endTransaction(state, chargeState, null, transaction.onoTransactionResult?.chargeResultMessage)
            else -> dispatchTransactionErrorOccurred(state, TransactionErrorDetails.NoAuthResponse(null))
        }
    }

    /**
     * Records a failed presentation and either restarts the transaction on the reader or leaves it
     * waiting in FALLBACK.
     */
    private fun fallback(
        state: TransactionStateData,
        transaction: Transaction,
        terminal: Terminal,
        action: TransactionActions.TransactionFallback,
    ): StateMachineResult<TransactionStateData> {
        // The card-specific fields are cleared so the next attempt does not reuse the previous
        // card's type, TLV, switch id or result. The switch id is still captured in the new
        // history entry before it is cleared, since the copy reads the old transaction.
        val fallenBack = transaction.copy(
            state = if (action.startNewTransaction) TransactionState.INITIALIZING else TransactionState.FALLBACK,
            internalDescription = action.message ?: transaction.internalDescription,
            fallbackHistory = transaction.fallbackHistory.orEmpty() +
                FallbackEntry(action.presentationMode, action.message, transaction.switchTransactionId),
            cardPresentationMode = action.newCardPromptMode ?: transaction.cardPresentationMode,
            type = null,
            authorizationTLV = null,
            switchTransactionId = null,
            onoTransactionResult = null,
        )
        // Only a restart emits a command; without one, the new state is the whole result.
        return StateMachineResult(
            state.copy(transaction = fallenBack),
            listOfNotNull(
                if (action.startNewTransaction) {
                    // The prompt mode is the action's new mode, else the existing one, else
                    // TAP_INSERT_SWIPE when both are null.
                    TransactionCommands.StartTransaction(
                        fallenBack,
                        terminal,
                        state.onoMerchantId ?: "",
                        fallenBack.cardPresentationMode ?: CardPromptMode.TAP_INSERT_SWIPE
                    )
                } else null
            )
        )
    }

    /**
     * Handles a cancel from the point of sale in one of three ways: void and fail while a
     * signature is pending, ask the reader to abort when the transaction can be aborted, or report
     * that the cancel failed.
     */
    private fun userCancelling(
        state: TransactionStateData,
        transaction: Transaction,
        terminal: Terminal,
        message: String,
    ): StateMachineResult<TransactionStateData> {
        // Built for every call, but used only in the abortable case.
        val cancelled = OnoTransactionUtils.cancellationErrorDetails(terminal, Cancelled.OnPOS(message))
        return when {
            // The void command is emitted before the error step, then ends the transaction in
            // ERROR with the signature-cancel details from cancelOnSignatureErrorDetails.
            transaction.state == TransactionState.SIGNATURE_REQUIRED -> StateMachineResult(
                state, listOf(TransactionCommands.BackgroundVoidTransaction(transaction))
            ).then { dispatchTransactionErrorOccurred(it, OnoTransactionUtils.cancelOnSignatureErrorDetails(terminal)) }
            // The transaction is not ended here. It waits in ABORTING, and when the reader reports
            // TransactionCancelled without its own details, endTransaction uses the cancelRequest
            // stored here. Any other state gets TransactionCancelFailed and stays as it is.
            transaction.isAbortable -> StateMachineResult(
                state.copy(transaction = transaction.copy(state = TransactionState.ABORTING, cancelRequest = cancelled)),
                listOf(TransactionCommands.AbortTransaction(cancelled, true, terminal))
            )
            else -> StateMachineResult(state, listOf(TransactionCommands.TransactionCancelFailed()))
        }
    }

    /**
     * The state is untouched; the client id comes from the action rather than from the stored
     * transaction.
     */
    private fun screenShown(state: TransactionStateData, clientTransactionId: String, wasApproved: Boolean) =
        StateMachineResult(state, listOf(TransactionCommands.TransactionCompletedScreenShown(clientTransactionId, wasApproved)))

    /**
     * Puts the transaction in its final state; the completion itself follows as an action.
     */
    private fun endTransaction(
        state: TransactionStateData,
        finalState: TransactionState,
        errorDetails: ErrorDetails?,
        message: String? = null,
    ): StateMachineResult<TransactionStateData> {
        // With no transaction the state is returned unchanged and no completion is queued.
        val transaction = state.transaction ?: return StateMachineResult(state)
        // A new error records the state the transaction was in when it ended and chains any
        // earlier error. For example, ending from AUTHORIZING with details d gives
        // TransactionError(AUTHORIZING, d, previous); with null details the earlier error is kept
        // as it is.
        val ended = transaction.copy(
            state = finalState,
            internalDescription = message ?: transaction.internalDescription,
            transactionError = errorDetails?.let { TransactionError(transaction.state, it, transaction.transactionError) }
                ?: transaction.transactionError,
        )
        // The TransactionCompleted action carries the final state's name; it comes back through
        // transactionAction and reaches completed.
        return StateMachineResult(
            state.copy(transaction = ended),
            listOf(TransactionActions.TransactionCompleted(finalState.name))
        )
    }

    /**
     * Tells the reader, the API modules and the listener once that the transaction is over.
     */
    private fun completed(
        state: TransactionStateData,
        transaction: Transaction,
        terminal: Terminal,
        action: TransactionActions.TransactionCompleted,
    ): StateMachineResult<TransactionStateData> {
        // Nothing is sent before the transaction is completed. hasCompletedCommandDispatched makes
        // every later TransactionCompleted a no-op, so the completion commands go out only once.
        if (!transaction.isCompleted || transaction.hasCompletedCommandDispatched) return StateMachineResult(state)
        // a charge result that ended it declined or in error (TransactionSignatureRequirementFunction) gives its error
        val error = transaction.transactionError
            ?: chargeErrorDetails(transaction.state, transaction.internalDescription)?.let { TransactionError(transaction.state, it) }
        // Charge-derived details are used only when no error was recorded. For example, DECLINED
        // with description m gives TransactionError(DECLINED, ChargeDeclined(m)), while APPROVED
        // gives none.
        val done = transaction.copy(hasCompletedCommandDispatched = true, transactionError = error)
        // The commands go out in this order: timeline debug data, the optional reversal prompt,
        // the completion notice, then card removal, which applies only to a chip card outside a
        // stateless run.
        return StateMachineResult(
            state.copy(transaction = done),
            listOfNotNull(
                ActivityTimelineActions.GetCompletedTransactionDebugData(done, terminal),
                if (action.showReversalAssurancePrompt) {
                    TransactionCommands.ShowReversalAssurancePrompt(Messages.Internal.REVERSE_TRANSACTION_CANCELLED)
                } else null,
                TransactionCommands.TransactionCompleted(done, terminal, state.statelessTransaction),
                if (transaction.type?.isChip == true && !state.statelessTransaction) TransactionCommands.RemoveCard() else null,
            )
        )
    }

    /** A decline or error that tells only its message (a terminal's or the switch's charge result). */
    private fun chargeErrorDetails(finalState: TransactionState, message: String?): ErrorDetails? = when (finalState) {
        // Used by StatelessTransactionCompleted when the action has no error details, and by
        // completed when no error was recorded; every state but DECLINED and ERROR gives null.
        TransactionState.DECLINED -> TransactionErrorDetails.ChargeDeclined(message)
        TransactionState.ERROR -> TransactionErrorDetails.ChargeError(message)
        else -> null
    }

    /**
     * Runs next on this result's state and keeps next's state, putting this result's commands
     * before next's; a null command list counts as empty.
     */
    private fun StateMachineResult<TransactionStateData>.then(
        next: (TransactionStateData) -> StateMachineResult<TransactionStateData>,
    ): StateMachineResult<TransactionStateData> = next(state).let { StateMachineResult(it.state, commands.orEmpty() + it.commands.orEmpty()) }
}

/**
 * The current transaction; null when there is none.
 */
val Map<String, StoreData>.transactionOrError: Transaction?
    get() = TransactionStateMachine.getTransaction(this)
