/*
 * A reducer: consumeAction casts the store data to TerminalStateData and returns a copied state
 * plus an ordered list of commands and follow-up actions. A transaction request first sits in
 * shouldTransactWithRequest. processPendingRequest moves it on once the current terminal is
 * connected, after an availability check for cloud terminals (flagged by
 * processTransactionIfAvailable) and after any tip on the card machine. failPendingRequest drops
 * it instead. clientTransactionId is set when a request is accepted and decides whether a
 * disconnect is reported as breaking a transaction. Steps are chained with the private then, which
 * keeps the commands of each step in order.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.segment.SegmentCommands
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.terminal.models.TransactionInitializationRequest
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Invalid
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.utils.Messages

/**
 * Keeps the terminals found, the current terminal and a transaction request waiting for it. It
 * turns the app's terminal requests into the TerminalCommands that the readers carry out, and the
 * readers' reports into the state and commands the listeners see.
 */
object TerminalStateMachine : StateMachine<TerminalStateData> {

    override val name = "Terminal"

    /**
     * Fields left out here, such as searchTerminalModel, clientTransactionId,
     * processTransactionIfAvailable and requestingKCV, take the defaults of TerminalStateData.
     */
    override val initialState = TerminalStateData(
        availableTerminals = emptyMap(),
        currentTerminal = null,
        connectingAnyAvailableTerminal = false,
        connectionError = null,
        shouldTransactWithRequest = null,
        connectNextAvailableTerminal = false,
    )

    /**
     * A tracking event with the terminal's debug info, and the metadata when given.
     */
    fun segmentCommand(event: String, terminal: Terminal?, metadata: String? = null): Action =
        SegmentCommands.TrackEvent(
            event,
            (terminal?.getTerminalDebugInfo() ?: emptyMap()).mapNotNull { (key, value) -> value?.let { key to it.toString() } }
                .toMap() + listOfNotNull(metadata?.let { "metadata" to it })
        )

    /**
     * Every branch returns a StateMachineResult. An unknown action, or a request that needs a
     * current terminal when there is none, returns the state unchanged with no commands.
     */
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<TerminalStateData> {
        val state = castStoreData(storeData)
        // ClearStaleState keeps the current terminal only while it is connected or connecting, and
        // drops the connection error and both connect-any flags. StartSearching empties the found
        // list and stores the model filter that terminalAvailable applies.
        return when (action) {
            is StoreActions.ClearStaleState -> StateMachineResult(
                state.copy(
                    currentTerminal = state.currentTerminal?.takeIf { it.isConnectedOrConnecting() },
                    connectionError = null,
                    // a request that waits for the terminal now connecting is not stale (a reader's link clears on connecting)
                    shouldTransactWithRequest = state.shouldTransactWithRequest.takeIf { state.currentTerminal?.state in TerminalState.connectingStates },
                    connectingAnyAvailableTerminal = false,
                    connectNextAvailableTerminal = false,
                )
            )

            is TerminalActions.StartSearching -> StateMachineResult(
                state.copy(availableTerminals = emptyMap(), searchTerminalModel = action.terminalModel)
            )

            is TerminalActions.ClearTerminalList -> StateMachineResult(state.copy(availableTerminals = emptyMap()))
            is TerminalActions.TerminalAvailable -> terminalAvailable(state, action.terminal)
            is TerminalActions.ConnectAnyAvailableTerminal -> connectAnyAvailableTerminal(state)
            is TerminalActions.ConnectTerminal -> connectTerminal(state, action)
            is TerminalActions.PairTerminal -> pairTerminal(state, action)
            is BluetoothActions.DevicePaired -> givenPairing(state, action.pairedDevice.address) {
                // A successful pairing leaves the terminal PAIRED and issues no connect command.
                StateMachineResult(state.copy(currentTerminal = it.copy(state = TerminalState.PAIRED, isPaired = true)))
            }
            is BluetoothActions.DevicePairingFailed -> givenPairing(state, action.unpairedDevice.address) {
                // A failed pairing marks the terminal DISCONNECTED and unpaired, and passes the
                // reason on as PairingFailed.
                StateMachineResult(
                    state.copy(currentTerminal = it.copy(state = TerminalState.DISCONNECTED, isPaired = false)),
                    listOf(TerminalCommands.PairingFailed(action.reason))
                )
            }
            is TerminalActions.DisconnectTerminal -> givenCurrentTerminal(state) {
                // This only marks DISCONNECTING. The DISCONNECTED state and failing a waiting
                // request happen only when a TerminalDisconnected action is handled.
                StateMachineResult(
                    state.copy(currentTerminal = it.copy(state = TerminalState.DISCONNECTING)),
                    listOf(TerminalCommands.DisconnectTerminal(it))
                )
            }

            is TerminalActions.ConnectingMessageUpdated -> givenCurrentTerminal(state) {
                // The progress text becomes the terminal's statusMessage, which startTransaction
                // also puts into its Busy error.
                StateMachineResult(state.copy(currentTerminal = it.copy(statusMessage = action.message)))
            }

            is TerminalActions.TerminalConnected -> terminalConnected(state)
            is TerminalActions.ConnectionError -> connectionError(state, action)
            is TerminalActions.TerminalDisconnected -> terminalDisconnected(state, action.errorDetails)
            is TerminalActions.TerminalConnectionTypeCleared ->
                if (state.currentTerminal?.connectionType == action.connectionType) {
                    // A cleared connection type counts as a disconnect only when it matches the
                    // current terminal's type. For example, CLOUD_INTEGRATION cleared while a
                    // Bluetooth terminal is current changes nothing.
                    terminalDisconnected(state, action.errorDetails)
                } else {
                    StateMachineResult(state)
                }

            is TerminalActions.TerminalInfoUpdated -> givenCurrentTerminal(state) {
                val updated = state.copy(currentTerminal = it.copy(terminalInfo = action.info))
                // processTransactionIfAvailable is cleared before processPendingRequest runs.
                // Without that, a later info update could start the same request again, for
                // instance while it still waits on a tip.
                if (!action.skipTransactionProcessing && state.processTransactionIfAvailable) {
                    processPendingRequest(updated.copy(processTransactionIfAvailable = false))
                } else {
                    StateMachineResult(updated)
                }
            }

            is TerminalActions.SerialNumberUpdated -> updateTerminal(state) { it.copy(serialNumber = action.serialNumber) }
            is TerminalActions.FQSerialNumberUpdated -> updateTerminal(state) { it.copy(fqSerialNumber = action.fqSerialNumber) }
            is TerminalActions.ModelUpdated -> updateTerminal(state) { it.copy(model = action.terminalModel) }
            is TerminalActions.FQModelUpdated -> updateTerminal(state) { it.copy(fqModel = action.fqTerminalModel) }
            is TerminalActions.GotKeyCheckValues -> updateTerminal(state.copy(requestingKCV = false)) { it.copy(keys = action.keys) }
            is TerminalActions.GetKeyCheckValues -> givenCurrentTerminal(state) {
                // requestingKCV is raised here and lowered by GotKeyCheckValues, which also stores
                // the keys. The lowering happens even with no current terminal, because
                // updateTerminal keeps the rest of the passed state.
                StateMachineResult(state.copy(requestingKCV = true), listOf(TerminalCommands.GetKeyCheckValues(it)))
            }

            is TerminalActions.StateUpdated -> updateTerminal(state) { it.copy(state = action.terminalState) }
            is TerminalActions.TerminalAvailabilityCheckResult -> availabilityCheckResult(state, action)

            is TerminalActions.StartTransaction -> startTransaction(state, action)
            is TerminalActions.FailTransaction -> failPendingRequest(state, action.error)
            is TerminalActions.UserCancellingTransaction -> userCancellingTransaction(state, action)
            is TransactionCommands.TransactionCompleted -> updateTerminal(state.copy(clientTransactionId = null)) {
                // Completion clears clientTransactionId and returns a busy terminal to CONNECTED;
                // a terminal in any other state is left as it is.
                if (it.isBusy()) it.copy(state = TerminalState.CONNECTED) else it
            }

            is TerminalActions.AskForTip -> givenCurrentTerminal(state) { AskForTipTransition(state, action)(it) }
            is TerminalActions.TipAmountValue -> tipEntered(state, action)
            is TerminalActions.TipRequestFailed -> tipFailed(state, action.reason)
            is TerminalActions.AskForTipUnsupported -> tipFailed(state, null)

            is TerminalActions.InitiateRki -> givenCurrentTerminal(state) { InitializeRemoteKeyInjectionTransition(state)(it) }
            is TerminalActions.RkiServerRequest -> givenCurrentTerminal(state) { ProcessRkiServerRequestTransition(state, action)(it) }
            is TerminalActions.RkiServerResponse -> givenCurrentTerminal(state) { ProcessRkiServerResponseTransition(state, action)(it) }
            is TerminalActions.RkiSuccessful -> givenCurrentTerminal(state) { KeyInjectionSucceededTransition(state)(it) }
            is TerminalActions.RkiFailed -> givenCurrentTerminal(state) {
                // A failed key injection returns a busy terminal to CONNECTED and shows the
                // user-facing description as its status. It emits both a tracking event and
                // RkiError.
                StateMachineResult(
                    state.copy(
                        currentTerminal = it.copy(
                            state = if (it.isBusy()) TerminalState.CONNECTED else it.state,
                            statusMessage = action.errorDetails.userDescription,
                        )
                    ),
                    listOf(
                        segmentCommand(Events.TERMINAL_RKI_KEY_INJECTION_FAILED, it, action.errorDetails.userDescription),
                        TerminalCommands.RkiError(it, action.errorDetails),
                    )
                )
            }

            is TerminalActions.CheckForUpdates -> givenCurrentTerminal(state) {
                StateMachineResult(state, listOf(TerminalCommands.CheckForUpdates(it)))
            }

            is TerminalActions.UpdatesAvailable -> givenCurrentTerminal(state) { terminal ->
                val update = action.availableUpdates.firstOrNull()
                // Updates are applied one at a time. With [A, B], A becomes
                // currentlyApplyingUpdate, the state goes UPDATING and only PerformUpdate(A) is
                // sent. An empty list applies nothing and keeps the state.
                StateMachineResult(
                    state.copy(
                        currentTerminal = terminal.copy(
                            availableUpdates = action.availableUpdates,
                            currentlyApplyingUpdate = update,
                            state = if (update != null) TerminalState.UPDATING else terminal.state,
                        )
                    ),
                    listOfNotNull(update?.let { TerminalCommands.PerformUpdate(it, terminal) })
                )
            }

            is TerminalActions.UpdateFinished -> givenCurrentTerminal(state) { terminal ->
                val remaining = terminal.availableUpdates.orEmpty() - action.availableUpdate
                // The finished update is removed by equality, and the next starts only if this one
                // succeeded. With [A, B] and A done, B starts and the state stays UPDATING. If A
                // failed, B stays in availableUpdates, nothing runs, and the terminal goes
                // CONNECTED.
                val next = remaining.firstOrNull()?.takeIf { action.wasSuccessful }
                StateMachineResult(
                    state.copy(
                        currentTerminal = terminal.copy(
                            availableUpdates = remaining,
                            currentlyApplyingUpdate = next,
                            state = if (next != null) TerminalState.UPDATING else TerminalState.CONNECTED,
                        )
                    ),
                    listOfNotNull(
                        segmentCommand(
                            if (action.wasSuccessful) Events.TERMINAL_UPDATE_FINISHED else Events.TERMINAL_UPDATE_FAILED,
                            terminal,
                            action.errorMessage
                        ),
                        TerminalCommands.UpdateFinished(action.availableUpdate, action.wasSuccessful, action.errorMessage),
                        next?.let { TerminalCommands.PerformUpdate(it, terminal) },
                        // the reader is asked for its software again once the last update is in
                        TerminalActions.UpdateTerminalInfo(action.manufacturer).takeIf { action.wasSuccessful && next == null },
                    )
                )
            }

            is TerminalActions.Print -> StateMachineResult(state, listOf(OnoPrinterActions.Print(action.printRequest)))

            else -> StateMachineResult(state)
        }
    }

    /**
     * Runs the step on the current terminal, or returns the state unchanged with no commands when
     * there is none.
     */
    private fun givenCurrentTerminal(
        state: TerminalStateData,
        function: (Terminal) -> StateMachineResult<TerminalStateData>,
    ): StateMachineResult<TerminalStateData> = state.currentTerminal?.let(function) ?: StateMachineResult(state)

    /**
     * Accepts a pairing report only for the current terminal, and only if its address matches and
     * it is still PAIRING. A late or unrelated report changes nothing.
     */
    private fun givenPairing(
        state: TerminalStateData,
        address: String,
        function: (Terminal) -> StateMachineResult<TerminalStateData>,
    ): StateMachineResult<TerminalStateData> =
        state.currentTerminal?.takeIf { it.address == address && it.state == TerminalState.PAIRING }?.let(function)
            ?: StateMachineResult(state)

    /**
     * Applies the change to the current terminal only. With none, it stays null, but changes
     * already made to the passed state are kept.
     */
    private fun updateTerminal(state: TerminalStateData, update: (Terminal) -> Terminal) =
        StateMachineResult(state.copy(currentTerminal = state.currentTerminal?.let(update)))

    /**
     * Found terminals are keyed by address, so a terminal seen again replaces its earlier entry.
     */
    private fun terminalAvailable(state: TerminalStateData, terminal: Terminal): StateMachineResult<TerminalStateData> {
        // With a model filter from StartSearching, terminals of other models are ignored; a null
        // filter accepts all.
        if (state.searchTerminalModel != null && terminal.model != state.searchTerminalModel) return StateMachineResult(state)
        val found = state.copy(availableTerminals = state.availableTerminals + (terminal.address to terminal))
        // While a connect-any request waits, the first matching terminal found is connected at
        // once. connect clears connectNextAvailableTerminal, so later finds only join the list.
        return if (state.connectNextAvailableTerminal) connect(found, terminal) else StateMachineResult(found)
    }

    /**
     * Takes the first found terminal in the map's iteration order. With none found, it raises both
     * connect-any flags and starts a search, and terminalAvailable then connects the first match.
     */
    private fun connectAnyAvailableTerminal(state: TerminalStateData): StateMachineResult<TerminalStateData> =
        state.availableTerminals.values.firstOrNull()?.let { connect(state, it) } ?: StateMachineResult(
            state.copy(connectingAnyAvailableTerminal = true, connectNextAvailableTerminal = true),
            listOf(TerminalActions.StartSearching())
        )

    private fun connectTerminal(
        state: TerminalStateData,
        action: TerminalActions.ConnectTerminal,
    ): StateMachineResult<TerminalStateData> {
        val current = state.currentTerminal
        // A repeated request for a terminal already connected or connecting reports a failure and
        // re-emits its current state instead of reconnecting.
        if (current != null && current.address == action.address && current.isConnectedOrConnecting()) {
            return StateMachineResult(
                state,
                listOf(
                    TerminalCommands.StartingConnectionFailed("A connection to ${current.serialNumber} is already active"),
                    TerminalCommands.EmitCurrentTerminalState(current),
                )
            )
        }
        val known = state.availableTerminals[action.address]
        // A reader that must be paired can only be reached once it was found paired.
        if (known == null && action.manufacturer.requirePairing && action.connectionType == ConnectionType.BLUETOOTH) {
            return StateMachineResult(state, listOf(TerminalCommands.TerminalWithAddressNotFound(action.address)))
        }
        // An unknown address gets a fresh Terminal, using the address as serial number when none
        // is given and UNKNOWN as model. An identifier in the request overrides the stored one;
        // otherwise the stored one is kept.
        val terminal = (known ?: Terminal(
            address = action.address,
            serialNumber = action.serialNumber ?: action.address,
            manufacturer = action.manufacturer,
            model = action.terminalModel ?: TerminalModel.UNKNOWN,
            connectionType = action.connectionType,
        )).copy(identifier = action.identifier ?: known?.identifier)
        // A different terminal still connected or connecting is disconnected first: its
        // DisconnectTerminal is placed before ConnectTerminal in the command list.
        val disconnectPrevious = current?.takeIf { it.address != terminal.address && it.isConnectedOrConnecting() }
        return connect(state, terminal).let { result ->
            result.copy(commands = listOfNotNull(disconnectPrevious?.let { TerminalCommands.DisconnectTerminal(it) }) + result.commands.orEmpty())
        }
    }

    /**
     * Marks the terminal CONNECTING, clears old errors, records that a connection was attempted,
     * and ends any connect-any wait. The link itself is left to the ConnectTerminal command.
     */
    private fun connect(state: TerminalStateData, terminal: Terminal): StateMachineResult<TerminalStateData> {
        val connecting = terminal.copy(state = TerminalState.CONNECTING, connectionError = null, connectionAttempted = true)
        return StateMachineResult(
            state.copy(
                currentTerminal = connecting,
                connectionError = null,
                connectingAnyAvailableTerminal = false,
                connectNextAvailableTerminal = false,
            ),
            listOf(TerminalCommands.ConnectTerminal(connecting))
        )
    }

    /**
     * Pairing makes the terminal current in PAIRING and issues only the pair command. An unknown
     * address gets a terminal whose serial number is the address and whose model is UNKNOWN.
     */
    private fun pairTerminal(state: TerminalStateData, action: TerminalActions.PairTerminal): StateMachineResult<TerminalStateData> {
        val terminal = (state.availableTerminals[action.address]
            ?: Terminal(action.address, action.address, action.manufacturer, TerminalModel.UNKNOWN)).copy(state = TerminalState.PAIRING)
        return StateMachineResult(state.copy(currentTerminal = terminal), listOf(TerminalCommands.PairTerminal(terminal)))
    }

    /**
     * A connection marks the terminal CONNECTED and paired and stores it in the found list. It
     * emits tracking and TerminalConnected, then processPendingRequest starts any request that
     * waited for it.
     */
    private fun terminalConnected(state: TerminalStateData): StateMachineResult<TerminalStateData> =
        givenCurrentTerminal(state) {
            val connected = it.copy(state = TerminalState.CONNECTED, connectionError = null, isPaired = true)
            StateMachineResult(
                state.copy(
                    currentTerminal = connected,
                    connectionError = null,
                    availableTerminals = state.availableTerminals + (connected.address to connected),
                ),
                listOf(segmentCommand(Events.TERMINAL_CONNECTED, connected), TerminalCommands.TerminalConnected(connected))
            ).then(::processPendingRequest)
        }

    private fun connectionError(
        state: TerminalStateData,
        action: TerminalActions.ConnectionError,
    ): StateMachineResult<TerminalStateData> {
        // With no current terminal, the error is still recorded in the state, and the tracking
        // event carries no debug info.
        val terminal = state.currentTerminal?.copy(
            state = TerminalState.DISCONNECTED,
            connectionError = action.errorMessage,
            isPaired = action.isStillPaired,
        )
        // The event tells a failed connect-any from a direct connect, and the flag is then
        // cleared.
        val event = if (state.connectingAnyAvailableTerminal) Events.TERMINAL_CONNECT_ANY_AVAILABLE_FAILED else Events.TERMINAL_CONNECT_FAILED
        // failPendingRequest runs after the error commands, so a waiting request is cancelled with
        // a Disconnected error carrying the same message.
        return StateMachineResult(
            state.copy(currentTerminal = terminal, connectionError = action.errorMessage, connectingAnyAvailableTerminal = false),
            listOf(segmentCommand(event, terminal, action.errorMessage), TerminalCommands.StartingConnectionFailed(action.errorMessage))
        ).then { failPendingRequest(it, TerminalError.Disconnected(action.errorMessage)) }
    }

    /**
     * TerminalDisconnected is always sent. With clientTransactionId set, the app also hears that
     * the active terminal dropped, and a TransactionErrorOccurred follows without asking for an
     * abort. A mid-payment disconnect gives three entries and an idle one gives one, before any
     * waiting request fails.
     */
    private fun terminalDisconnected(state: TerminalStateData, errorDetails: ErrorDetails): StateMachineResult<TerminalStateData> =
        givenCurrentTerminal(state) {
            val disconnected = it.copy(state = TerminalState.DISCONNECTED)
            StateMachineResult(
                state.copy(currentTerminal = disconnected),
                listOfNotNull(
                    TerminalCommands.TerminalDisconnected(it.serialNumber),
                    if (state.clientTransactionId != null) TerminalCommands.ActiveTerminalDisconnected(it, errorDetails) else null,
                    if (state.clientTransactionId != null) {
                        TransactionActions.TransactionErrorOccurred(errorDetails, it.manufacturer, shouldAbortTransaction = false)
                    } else null,
                )
            ).then { failPendingRequest(it, errorDetails) }
        }

    private fun availabilityCheckResult(
        state: TerminalStateData,
        action: TerminalActions.TerminalAvailabilityCheckResult,
    ): StateMachineResult<TerminalStateData> {
        // The check result overwrites the terminal's state and status text in every case. Only
        // when processTransactionIfAvailable is set does it decide the waiting request.
        val checked = state.copy(currentTerminal = state.currentTerminal?.copy(state = action.terminalState, statusMessage = action.description))
        return when {
            !state.processTransactionIfAvailable -> StateMachineResult(checked)
            // A connected state starts the request; any other state cancels it with a Disconnected
            // error carrying the description. Both paths clear the flag first.
            action.terminalState in TerminalState.connectedStates ->
                processPendingRequest(checked.copy(processTransactionIfAvailable = false))
            else -> failPendingRequest(
                checked.copy(processTransactionIfAvailable = false),
                TerminalError.Disconnected(action.description)
            )
        }
    }

    private fun startTransaction(
        state: TerminalStateData,
        action: TerminalActions.StartTransaction,
    ): StateMachineResult<TerminalStateData> {
        val terminal = state.currentTerminal
        // The request is built before validation because the refusal path also reports it in
        // TransactionRequestCancelled.
        val request = TransactionInitializationRequest(
            amount = action.amountInCents,
            transactionType = action.transactionType,
            clientTransactionUUID = action.clientTransactionUUID,
            currency = action.currency,
            initiatedBy = action.initiatedBy,
            tipData = TransactionInitializationRequest.TipData(action.tippingCfg),
            metadata = action.metadata,
        )
        // Checks run in order and the first match wins: a busy terminal or an already waiting
        // request, then an unknown currency code, an amount of zero or less, and a blank client
        // id. For example, an amount of 0 with an unknown currency reports the currency error.
        val refusal: Pair<ErrorDetails, String?>? = when {
            terminal?.isBusy() == true || state.shouldTransactWithRequest != null ->
                TerminalError.Busy(terminal?.statusMessage) to Events.TRANSACTION_START_FAILED_TRANSACTION_INFLIGHT
            OnoCurrency.valueOrNull(action.currency) == null ->
                Invalid.Currency(action.currency) to Events.TRANSACTION_START_FAILED_INVALID_CURRENCY
            action.amountInCents <= 0 -> Invalid.Amount(action.amountInCents) to Events.TRANSACTION_START_FAILED_INVALID_AMOUNT
            action.clientTransactionUUID.isBlank() ->
                Invalid.ClientTransactionId(action.clientTransactionUUID) to Events.TRANSACTION_START_FAILED_INVALID_CLIENT_TRANSACTION_ID
            else -> null
        }
        // A refusal leaves the state untouched, so a request already waiting keeps its place.
        if (refusal != null) {
            val (error, event) = refusal
            return StateMachineResult(
                state,
                listOfNotNull(
                    event?.let { segmentCommand(it, terminal, error.message) },
                    TerminalCommands.TransactionRequestCancelled(terminal, error, request),
                    TransactionCommands.StartTransactionFailed(error),
                )
            )
        }
        // clientTransactionId is set as soon as the request is accepted, before any terminal works
        // on it.
        val waiting = state.copy(shouldTransactWithRequest = request, clientTransactionId = action.clientTransactionUUID)
        // Without a connected terminal the request waits until one connects (the payment flow pairs or connects it).
        if (terminal == null || terminal.state !in TerminalState.connectedStates) return StateMachineResult(waiting)
        // A cloud terminal is asked whether it is there before the transaction goes to it.
        return if (terminal.connectionType == ConnectionType.CLOUD_INTEGRATION) {
            // processTransactionIfAvailable lets the availability result or a TerminalInfoUpdated
            // later start or fail the request.
            StateMachineResult(
                waiting.copy(processTransactionIfAvailable = true),
                listOf(TerminalCommands.CheckTerminalAvailability(terminal))
            )
        } else {
            processPendingRequest(waiting)
        }
    }

    /**
     * Asks for a tip on the card machine first when the request wants one, then hands the request
     * to the transaction machine.
     */
    private fun processPendingRequest(state: TerminalStateData): StateMachineResult<TerminalStateData> {
        // With no waiting request there is nothing to do. A missing terminal drops the request
        // with a NoTerminal error.
        val request = state.shouldTransactWithRequest ?: return StateMachineResult(state)
        val terminal = state.currentTerminal ?: return failPendingRequest(
            state,
            TransactionErrorDetails.NoTerminal(Messages.Error.noTerminalError("Unable to start the transaction"), null)
        )
        val tippingCfg = request.tipData.tippingCfg
        // The card machine should ask for a tip only for AskOnCardMachine with shouldAskForTip
        // true.
        val askOnCardMachine = tippingCfg is TippingCfg.AskOnCardMachine && tippingCfg.shouldAskForTip
        // A cloud terminal asks for the tip itself: its payment request carries the flag.
        if (askOnCardMachine && !request.tipData.wasEnteredOnCardMachine && terminal.connectionType != ConnectionType.CLOUD_INTEGRATION) {
            // The request stays waiting while AskForTipTransition runs. tipEntered or tipFailed
            // later comes back here.
            return AskForTipTransition(state, TerminalActions.AskForTip(request.amount, request.currency))(terminal)
        }
        // Only a tip already folded into the amount counts; any other tipping kind gives zero. For
        // example, a tip of 150 on 1000 arrives here as amount 1150 with includedTip 150.
        val includedTip = (tippingCfg as? TippingCfg.ValueIncludedInTransactionAmount)?.value ?: 0
        // Handing over clears shouldTransactWithRequest and marks the terminal BUSY, while
        // clientTransactionId stays set. askForTipOnCardMachine is true after a tip was entered on
        // the machine, and also for a cloud terminal that should still ask.
        return StateMachineResult(
            state.copy(
                shouldTransactWithRequest = null,
                currentTerminal = terminal.copy(state = TerminalState.BUSY, statusMessage = Messages.Internal.PROCESSING_PAYMENT),
            ),
            listOf(
                TransactionActions.InitializeTransaction(
                    terminal = terminal,
                    amountInCents = request.amount,
                    transactionType = request.transactionType,
                    clientTransactionUUID = request.clientTransactionUUID,
                    currency = request.currency,
                    fallbackHistory = null,
                    switchFallbackResponseCode = null,
                    initiatedBy = request.initiatedBy,
                    tipAmountInCentsIncludedInAmount = includedTip,
                    askForTipOnCardMachine = request.tipData.wasEnteredOnCardMachine || askOnCardMachine,
                    metadata = request.metadata,
                )
            )
        )
    }

    /**
     * Adds the tip to the waiting amount and records it as included and entered on the machine, so
     * the next processPendingRequest goes straight on. For example, 1000 with a tip of 150 becomes
     * 1150 with ValueIncludedInTransactionAmount(150).
     */
    private fun tipEntered(state: TerminalStateData, action: TerminalActions.TipAmountValue): StateMachineResult<TerminalStateData> {
        val request = state.shouldTransactWithRequest
        // A terminal in tip entry goes back to CONNECTED. With no waiting request, only that and
        // the TipEntered command happen.
        val afterTip = state.copy(
            currentTerminal = state.currentTerminal?.let { if (it.state == TerminalState.BUSY_TIP_ENTRY) it.copy(state = TerminalState.CONNECTED) else it },
            shouldTransactWithRequest = request?.copy(
                amount = request.amount + action.tipAmountInCents,
                tipData = request.tipData.copy(
                    tippingCfg = TippingCfg.ValueIncludedInTransactionAmount(action.tipAmountInCents),
                    wasEnteredOnCardMachine = true,
                ),
            ),
        )
        return StateMachineResult(afterTip, listOf(TerminalCommands.TipEntered(action.tipAmountInCents))).then(::processPendingRequest)
    }

    /**
     * A failed or unsupported tip request goes on without a tip, unless the user cancelled it.
     */
    private fun tipFailed(state: TerminalStateData, reason: String?): StateMachineResult<TerminalStateData> {
        // Switching tipping to DO_NOT_ASK_FOR_TIP stops processPendingRequest from asking again.
        // The reason is forwarded only when present, so an unsupported tip request sends no
        // TipEntryFailed.
        val request = state.shouldTransactWithRequest
        val afterTip = state.copy(
            currentTerminal = state.currentTerminal?.let { if (it.state == TerminalState.BUSY_TIP_ENTRY) it.copy(state = TerminalState.CONNECTED) else it },
            shouldTransactWithRequest = request?.copy(
                tipData = request.tipData.copy(tippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP)
            ),
        )
        return StateMachineResult(afterTip, listOfNotNull(reason?.let { TerminalCommands.TipEntryFailed(it) })).then {
            // isAbortTipping is read from the request as it was before this step, where
            // userCancellingTransaction set it. Without a reason, a fixed cancel text is used.
            if (request?.tipData?.isAbortTipping == true) {
                failPendingRequest(it, Cancelled.OnPOS(reason ?: "Tip entry cancelled"))
            } else {
                processPendingRequest(it)
            }
        }
    }

    /**
     * Cancelling here touches only a request still waiting; with none, the state is returned
     * unchanged.
     */
    private fun userCancellingTransaction(
        state: TerminalStateData,
        action: TerminalActions.UserCancellingTransaction,
    ): StateMachineResult<TerminalStateData> {
        val request = state.shouldTransactWithRequest ?: return StateMachineResult(state)
        // During tip entry the request is not dropped at once. It is marked isAbortTipping and the
        // tip entry is aborted, so tipFailed later cancels it with Cancelled.OnPOS.
        return if (state.currentTerminal?.state == TerminalState.BUSY_TIP_ENTRY) {
            StateMachineResult(
                state.copy(shouldTransactWithRequest = request.copy(tipData = request.tipData.copy(isAbortTipping = true))),
                listOf(TerminalCommands.AbortTipEntry(action.message))
            )
        } else {
            failPendingRequest(state, Cancelled.OnPOS(action.message))
        }
    }

    /**
     * Drops a request that has not reached the transaction machine yet, and tells the app it could
     * not start.
     */
    private fun failPendingRequest(state: TerminalStateData, error: ErrorDetails): StateMachineResult<TerminalStateData> =
        state.shouldTransactWithRequest?.let {
            // Clears the request, the client id and the availability flag together, and returns a
            // busy terminal to CONNECTED. With no waiting request it does nothing, so every error
            // path can call it.
            StateMachineResult(
                state.copy(
                    shouldTransactWithRequest = null,
                    clientTransactionId = null,
                    processTransactionIfAvailable = false,
                    currentTerminal = state.currentTerminal?.let { terminal ->
                        if (terminal.isBusy()) terminal.copy(state = TerminalState.CONNECTED) else terminal
                    },
                ),
                listOf(
                    TerminalCommands.TransactionRequestCancelled(state.currentTerminal, error, it),
                    TransactionCommands.StartTransactionFailed(error),
                )
            )
        } ?: StateMachineResult(state)

    /**
     * Runs the next step on this result's state; the commands of both follow one another.
     */
    private fun StateMachineResult<TerminalStateData>.then(
        next: (TerminalStateData) -> StateMachineResult<TerminalStateData>,
    ): StateMachineResult<TerminalStateData> = next(state).let { StateMachineResult(it.state, commands.orEmpty() + it.commands.orEmpty()) }
}
