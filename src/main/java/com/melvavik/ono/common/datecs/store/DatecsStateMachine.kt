/*
 * Turns store actions and commands into Datecs terminal state and follow-up work, as one reducer
 * of the store's StateMachine type. consumeAction routes each incoming action by its type to a
 * private handler. Each handler returns a new DatecsData and a list of actions or commands to
 * dispatch next. Most handlers first pass through givenIsDatecsTerminal, so actions aimed at other
 * manufacturers leave the state unchanged. A transaction goes through these steps:
 * StartTransaction records the client id and schedules a response timeout; TransactionAuthorize
 * records the authorization request and forwards the card data; AuthorizationResponse caches the
 * result, sends it to the terminal and schedules the timeout again; TransactionCompleted cancels
 * the timeout and clears the transaction fields.
 */
package com.melvavik.ono.common.datecs.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.datecs.DatecsUtils
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.utils.Messages

/**
 * Holds no mutable fields of its own. Everything a handler needs arrives in DatecsData and leaves
 * in the returned StateMachineResult, so each handler depends only on its inputs.
 */
object DatecsStateMachine : StateMachine<DatecsData> {
    override val name: String = "Datecs"
    override val initialState: DatecsData = DatecsData()

    override fun consumeAction(
        storeData: StoreData,
        action: Action,
    ): StateMachineResult<DatecsData> {
        // Every handler below reads and copies this DatecsData value and never touches storeData
        // directly.
        val state = castStoreData(storeData)
        // Actions with no branch here fall to the else case, which returns the current state with
        // no commands. Branch order does not matter because the listed types are distinct.
        return when (action) {
            // Global actions:
            is DatecsActions.TerminalConnected -> terminalConnected(state, action)
            is DatecsActions.TerminalDisconnected -> terminalDisconnected(state, action)
            is DatecsActions.TerminalConnectionFailed ->
                terminalConnectionFailed(
                    state,
                    action,
                )

            is DatecsActions.TransactionAuthorize ->
                transactionAuthorize(
                    state,
                    action,
                )

            is DatecsActions.TransactionResponseTimeout ->
                transactionResponseTimeout(
                    state,
                )

            is DatecsActions.TransactionCompleted ->
                transactionCompleted(
                    state,
                    action,
                )

            is BluetoothActions.DeviceDiscovered -> discoveredDevice(state, action)
            is TransactionActions.AuthorizationResponse ->
                transactionProcessAuthorizationResponse(
                    state,
                    action,
                )

            is TransactionActions.AuthorizationFailed ->
                transactionProcessAuthorizationFailed(
                    state,
                )

            is TransactionActions.StatelessTransactionProgressUpdated ->
                statelessDescriptionUpdated(
                    state,
                )

            is TerminalActions.SetTerminalConfig -> terminalConfigUpdated(state, action)

            // Commands:
            is TerminalCommands.ConnectTerminal -> connectTerminal(state, action)
            is TerminalCommands.DisconnectTerminal -> disconnectTerminal(state, action)
            is TerminalCommands.RequestTipAmount -> requestTipAmount(state, action)
            is TerminalCommands.TerminalConnected -> terminalUpdated(state, action)
            is TransactionCommands.StartTransaction -> startTransaction(state, action)
            is TransactionCommands.TransactionDismissed ->
                transactionDismissed(
                    state,
                )

            is TerminalCommands.GetKeyCheckValues -> handleGetKeyCheckValues(state, action)

            // Unhandled, NoOp.
            else -> StateMachineResult(state)
        }
    }

    /**
     * Passes the transaction amount and currency through to the terminal layer and leaves state as
     * it is.
     */
    private fun requestTipAmount(
        state: DatecsData,
        action: TerminalCommands.RequestTipAmount,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        DatecsCommands.RequestTipAmount(
                            action.transactionAmount,
                            action.transactionCurrency,
                        ),
                    ),
            )
        }

    private fun startTransaction(
        state: DatecsData,
        action: TransactionCommands.StartTransaction,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            // The client transaction id is kept so that the fallback suffix, the completion report
            // and the authorization log can refer to it later.
            val newState =
                state.copy(
                    clientTransactionId = action.transaction.clientTransactionId,
                )
            // The timeout key uses the serial of currentlyConnectedTerminal, not action.terminal,
            // and falls back to "unknown" when nothing is connected. Every cancel in this object
            // rebuilds the same action from the same field and the same fallback.
            // StatelessTransactionStarted is dispatched after the terminal command and the
            // timeout.
            StateMachineResult(
                state = newState,
                commands =
                    listOf(
                        DatecsCommands.StartTransaction(
                            action.transaction.amountInCents,
                            action.transaction.currency,
                            action.transaction.clientTransactionId,
                            action.transaction.tipAmountInCentsIncludedInAmount,
                            action.onoMerchantId,
                            action.getSDKMetaString(),
                        ),
                        TimingCommands.ScheduleDispatch(
                            DATECS_START_TRANSACTION_TIMEOUT,
                            DatecsActions.TransactionResponseTimeout(
                                state.currentlyConnectedTerminal?.serialNumber ?: "unknown",
                            ),
                        ),
                        TransactionActions.StatelessTransactionStarted(),
                    ),
            )
        }

    /**
     * Checks currentlyConnectedTerminal because the dismiss command carries no terminal. Only the
     * client id and the cached result are cleared; authorizationData and terminalConfig keep their
     * values.
     */
    private fun transactionDismissed(state: DatecsData): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(state.currentlyConnectedTerminal) {
            StateMachineResult(
                state =
                    state.copy(
                        clientTransactionId = null,
                        transactionResult = null,
                    ),
                commands =
                    listOf(
                        DatecsCommands.TransactionDismissed(),
                    ),
            )
        }

    /**
     * Only requests the connection. currentlyConnectedTerminal is set later, when
     * DatecsActions.TerminalConnected arrives.
     */
    private fun connectTerminal(
        state: DatecsData,
        action: TerminalCommands.ConnectTerminal,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        DatecsCommands.Connect(
                            action.terminal,
                        ),
                    ),
            )
        }

    /**
     * Despite its type name, this command only forwards the terminal to the Datecs layer as a
     * TerminalUpdated command and does not change state.
     */
    private fun terminalUpdated(
        state: DatecsData,
        action: TerminalCommands.TerminalConnected,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        DatecsCommands.TerminalUpdated(
                            action.terminal,
                        ),
                    ),
            )
        }

    /**
     * Clears the connected terminal at once, before the terminal reports anything. The transaction
     * fields stay set here; terminalDisconnected clears them.
     */
    private fun disconnectTerminal(
        state: DatecsData,
        action: TerminalCommands.DisconnectTerminal,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            StateMachineResult(
                state =
                    state.copy(
                        currentlyConnectedTerminal = null,
                    ),
                commands =
                    listOf(
                        DatecsCommands.Disconnect(),
                    ),
            )
        }

    /**
     * Has no manufacturer check, so any DatecsActions.TerminalConnected replaces the stored
     * terminal. The four follow-up actions go out in this order: serial, info, model, then the
     * connected notice. The model is always reported as BLUE_PAD55, whatever the action carries.
     */
    private fun terminalConnected(
        state: DatecsData,
        action: DatecsActions.TerminalConnected,
    ): StateMachineResult<DatecsData> {
        return StateMachineResult(
            state =
                state.copy(
                    currentlyConnectedTerminal = action.terminal,
                ),
            commands =
                listOf(
                    TerminalActions.SerialNumberUpdated(action.serialNumber),
                    // NEO terminals are all blue pads under the hood
                    TerminalActions.TerminalInfoUpdated(action.terminalInfo),
                    TerminalActions.ModelUpdated(TerminalModel.BLUE_PAD55),
                    TerminalActions.TerminalConnected(),
                ),
        )
    }

    /**
     * Resets the client id, the cached result and the connected terminal together.
     * authorizationData is not touched here. The disconnect is reported with the DATECS
     * manufacturer and a Disconnected error built from the action's message.
     */
    private fun terminalDisconnected(
        state: DatecsData,
        action: DatecsActions.TerminalDisconnected,
    ): StateMachineResult<DatecsData> {
        return StateMachineResult(
            state =
                state.copy(
                    clientTransactionId = null,
                    transactionResult = null,
                    currentlyConnectedTerminal = null,
                ),
            commands =
                listOf(
                    TerminalActions.TerminalDisconnected(
                        Manufacturer.DATECS,
                        TerminalError.Disconnected(action.message),
                    ),
                ),
        )
    }

    /**
     * Leaves state unchanged and forwards only the failure message as a ConnectionError.
     */
    private fun terminalConnectionFailed(
        state: DatecsData,
        action: DatecsActions.TerminalConnectionFailed,
    ): StateMachineResult<DatecsData> {
        return StateMachineResult(
            state = state,
            commands =
                listOf(
                    TerminalActions.ConnectionError(action.message),
                ),
        )
    }

    private fun transactionCompleted(
        state: DatecsData,
        action: DatecsActions.TransactionCompleted,
    ): StateMachineResult<DatecsData> {
        // If transaction result is null, try to get the cached version and return it
        val completedTransactionResult = action.result ?: state.transactionResult
        // Clears the transaction fields, including authorizationData, so a later authorize request
        // with the same data counts as new. The commands below still read from the old state so
        // that they keep its serial and client id.
        val newState =
            state.copy(
                clientTransactionId = null,
                transactionResult = null,
                authorizationData = null,
            )
        // The timeout is cancelled first, so a completion that arrives before the timer fires
        // stops the timeout-driven error path. The completed-screen notice uses "unknown" when no
        // client id was recorded.
        return StateMachineResult(
            state = newState,
            commands =
                listOf(
                    TimingCommands.CancelScheduledDispatch(
                        DatecsActions.TransactionResponseTimeout(
                            state.currentlyConnectedTerminal?.serialNumber ?: "unknown",
                        ),
                    ),
                    TransactionActions.StatelessTransactionCompleted(
                        transactionState = action.transactionState,
                        message = action.message,
                        result = completedTransactionResult,
                    ),
                    TransactionActions.CompletedScreenShownOnTerminal(
                        clientTransactionId = state.clientTransactionId ?: "unknown",
                        transactionState = action.transactionState,
                    ),
                ),
        )
    }

    /**
     * Any progress update for the transaction cancels the pending response timeout. The gate uses
     * the connected terminal, so with none connected nothing is cancelled.
     */
    private fun statelessDescriptionUpdated(state: DatecsData): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(state.currentlyConnectedTerminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        TimingCommands.CancelScheduledDispatch(
                            DatecsActions.TransactionResponseTimeout(
                                state.currentlyConnectedTerminal?.serialNumber ?: "unknown",
                            ),
                        ),
                    ),
            )
        }

    /**
     * Turns a Bluetooth discovery into a TerminalAvailable action for Datecs devices only. Devices
     * that are not Datecs, or that have a null name, fall through to the unchanged-state result at
     * the end.
     */
    private fun discoveredDevice(
        state: DatecsData,
        action: BluetoothActions.DeviceDiscovered,
    ): StateMachineResult<DatecsData> {
        if (DatecsUtils.isDatecsDevice(action.discoveredDevice)) {
            // Inside apply, this is the non-null device name, and the return leaves
            // discoveredDevice directly. For example, "PP12345" gives serial "12345" and "Neo-678"
            // gives "678". The prefixes are removed in order, so "PPNeo-9" gives "9". The
            // identifier keeps the full name.
            action.discoveredDevice.name?.apply {
                return StateMachineResult(
                    state = state,
                    commands =
                        listOf(
                            TerminalActions.TerminalAvailable(
                                terminal =
                                    Terminal(
                                        address = action.discoveredDevice.address,
                                        serialNumber =
                                            this.removePrefix("PP").removePrefix("Neo-"),
                                        manufacturer = Manufacturer.DATECS,
                                        model = TerminalModel.BLUE_PAD55,
                                        isPaired =
                                            action.discoveredDevice.bondState ==
                                                BluetoothBondState.STATE_PAIRED,
                                        identifier = action.discoveredDevice.name,
                                    ),
                            ),
                        ),
                )
            }
        }
        // Reached for devices that are not Datecs and for Datecs devices with no name.
        return StateMachineResult(state)
    }

    private fun handleGetKeyCheckValues(
        state: DatecsData,
        action: TerminalCommands.GetKeyCheckValues,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(action.terminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        DatecsCommands.GetKeyCheckValues(),
                    ),
            )
        }

    private fun transactionAuthorize(
        state: DatecsData,
        action: DatecsActions.TransactionAuthorize,
    ): StateMachineResult<DatecsData> {
        // A request counts as a duplicate when its presentation and TLV, wrapped in
        // AuthorizationData, equal the last recorded pair compared with ==. No manufacturer gate
        // applies here.
        val isDuplicateRequest =
            state.authorizationData ==
                DatecsData.AuthorizationData(
                    action.presentation,
                    action.tlv,
                )
        if (isDuplicateRequest) {
            Logger.d(tag(), "Detected a duplicate NEO authorization request")
            // A duplicate with a cached result gets that result again and a fresh timeout. A
            // duplicate with no cached result means the first request has had no answer yet, so
            // nothing is sent.
            state.transactionResult?.apply {
                Logger.i(
                    tag(),
                    "Responding to a duplicate authorization request with the cached transaction response to the NEO",
                )
                // This replays what transactionProcessAuthorizationResponse sent, without the
                // fallback action and without changing state.
                return StateMachineResult(
                    state = state,
                    commands =
                        listOf(
                            DatecsCommands.TransactionResponse(
                                DatecsUtils.trimmedAuthorizationResponseToJson(
                                    this,
                                ),
                            ),
                            TimingCommands.ScheduleDispatch(
                                DATECS_INTERACTION_TIMEOUT,
                                DatecsActions.TransactionResponseTimeout(
                                    state.currentlyConnectedTerminal?.serialNumber ?: "unknown",
                                ),
                            ),
                        ),
                )
            } ?: run {
                // Returning the same state keeps authorizationData, so further repeats are ignored
                // in the same way until a response is cached.
                Logger.w(
                    tag(),
                    "Ignoring a duplicate NEO authorization request, original request is assumed to be still in progress",
                )
                return StateMachineResult(state)
            }
        } else {
            // clientTransactionId can be null here, in which case the log shows "null".
            val message = "Authorize the NEO transaction: ${state.clientTransactionId}"
            Logger.d(
                tag(),
                message,
            )
            // Clearing the cached result stops a response to an earlier request from being
            // replayed for this new one. Recording the pair lets an identical retry be found as a
            // duplicate.
            val newState =
                state.copy(
                    transactionResult = null,
                    authorizationData =
                        DatecsData.AuthorizationData(
                            action.presentation,
                            action.tlv,
                        ),
                )
            // The card presentation is reported first, then the TLV data, with the other two
            // AuthorizationData arguments left null. The outcome is handled here when
            // TransactionActions.AuthorizationResponse or AuthorizationFailed arrives.
            return StateMachineResult(
                state = newState,
                commands =
                    listOf(
                        TransactionActions.CardPresented(action.presentation),
                        TransactionActions.AuthorizationData(action.tlv, null, null),
                    ),
            )
        }
    }

    private fun transactionProcessAuthorizationResponse(
        state: DatecsData,
        action: TransactionActions.AuthorizationResponse,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(state.currentlyConnectedTerminal) {
            // The raw code is kept both for the suffix of the client id and for the fallback
            // action.
            val isoResponseCode = action.onoTransactionResult.isoResponseCode
            // The result is false when the code is null or maps to no known IsoResponseCode. It is
            // true when the code maps to a switch-fallback code or to code 65.
            val isFallback =
                action.onoTransactionResult.isoResponseCode?.let { code ->
                    val found = IsoResponseCode.maybeIsoResponseCodeFromCode(code)
                    return@let found?.isOnoSwitchFallbackCode == true ||
                        found == IsoResponseCode._65_ACCOUNT_LIMIT_EXCEEDED
                } == true
            // The response is cached for duplicate replays and sent to the terminal, and the
            // timeout is scheduled again while the terminal shows the result. The filter drops the
            // fallback action unless isFallback is true.
            StateMachineResult(
                state =
                    state.copy(
                        // A fallback response gets a new client transaction id
                        clientTransactionId =
                            if (isFallback) {
                                "${state.clientTransactionId}:$isoResponseCode"
                            } else {
                                // When there is no fallback, the id stays as it is. For example, a
                                // fallback with id "abc" and code "65" gives "abc:65", and a null
                                // id gives "null:65".
                                state.clientTransactionId
                            },
                        transactionResult = action.onoTransactionResult,
                    ),
                commands =
                    listOf(
                        DatecsCommands.TransactionResponse(
                            DatecsUtils.trimmedAuthorizationResponseToJson(
                                action.onoTransactionResult,
                            ),
                        ),
                        TimingCommands.ScheduleDispatch(
                            DATECS_INTERACTION_TIMEOUT,
                            DatecsActions.TransactionResponseTimeout(
                                state.currentlyConnectedTerminal?.serialNumber ?: "unknown",
                            ),
                        ),
                        TransactionActions.StatelessTransactionFallback(
                            isoResponseCode,
                            action.onoTransactionResult.switchTransactionId,
                        ),
                    // The fallback action is only sent for fallback response codes
                    ).filter { isFallback || it !is TransactionActions.StatelessTransactionFallback },
            )
        }

    /**
     * transactionResult is cleared in this same result, so when the dispatched
     * TransactionCompleted arrives with a null result, its cache lookup also finds null. A null
     * TransactionResponse is sent to the terminal after the completion action.
     */
    private fun transactionProcessAuthorizationFailed(
        state: DatecsData,
    ): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(state.currentlyConnectedTerminal) {
            StateMachineResult(
                state =
                    state.copy(
                        transactionResult = null,
                    ),
                commands =
                    listOf(
                        DatecsActions.TransactionCompleted(
                            TransactionState.ERROR,
                            Messages.Error.DATECS_AUTHORIZATION_FAILED.translated(),
                            null,
                        ),
                        DatecsCommands.TransactionResponse(null),
                    ),
            )
        }

    /**
     * Ends the transaction with an ERROR completion, which goes through transactionCompleted and
     * clears the transaction fields. It then disconnects the terminal. currentlyConnectedTerminal
     * is not cleared here.
     */
    private fun transactionResponseTimeout(state: DatecsData): StateMachineResult<DatecsData> =
        state.givenIsDatecsTerminal(state.currentlyConnectedTerminal) {
            StateMachineResult(
                state = state,
                commands =
                    listOf(
                        DatecsActions.TransactionCompleted(
                            TransactionState.ERROR,
                            Messages.Error.TERMINAL_TIMEOUT_OCCURRED.translated(),
                            null,
                        ),
                        DatecsCommands.Disconnect(),
                    ),
            )
        }

    /**
     * Public and ungated: it only stores the config, whichever terminal is connected, and issues
     * no commands.
     */
    fun terminalConfigUpdated(
        state: DatecsData,
        action: TerminalActions.SetTerminalConfig,
    ): StateMachineResult<DatecsData> {
        return StateMachineResult(
            state =
                state.copy(
                    terminalConfig = action.config,
                ),
        )
    }

    /**
     * Runs function only when terminal is non-null and its manufacturer is DATECS; otherwise it
     * returns the receiver state with no commands. Handlers pass either action.terminal or
     * currentlyConnectedTerminal, and none of them use the terminal argument handed to function.
     */
    private fun DatecsData.givenIsDatecsTerminal(
        terminal: Terminal?,
        function: (Terminal) -> StateMachineResult<DatecsData>,
    ): StateMachineResult<DatecsData> =
        terminal?.takeIf { it.manufacturer == Manufacturer.DATECS }?.let { function(it) }
            ?: StateMachineResult(this)

    /**
     * Delay scheduled each time an authorization response, whether new or replayed, is sent to the
     * terminal.
     */
    private const val DATECS_INTERACTION_TIMEOUT = 10000L
    /**
     * Delay scheduled when a transaction is started. A progress update or a completion cancels it.
     */
    private const val DATECS_START_TRANSACTION_TIMEOUT = 5000L
}
