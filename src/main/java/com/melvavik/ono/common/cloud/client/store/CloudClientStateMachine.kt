/*
 * Reduces store actions for cloud-integration card terminals into a new CloudClientStateData plus
 * a list of follow-up commands and actions. It performs no I/O itself: it emits
 * CloudClientCommands such as LinkTerminal, StartTransaction or CancelTransaction for other code
 * to execute, and their outcomes come back in as CloudClientActions that the same dispatcher
 * handles. Handlers share one state value, which they replace through copy: link and terminal
 * identity, the current payment and request, and the isTransacting, cancelRequested and
 * cancelFailed flags. A terminal must be linked before a transaction can start, since a request
 * needs a link UUID. A cancel schedules a delayed status check that later updates or outcomes
 * withdraw.
 */
package com.melvavik.ono.common.cloud.client.store

import com.melvavik.cloud.payments.client.api.v1.Amount
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.ono.common.cloud.client.CloudClientUtils
import com.melvavik.ono.common.cloud.client.onoState
import com.melvavik.ono.common.cloud.client.stateDescription
import com.melvavik.ono.common.cloud.client.service.CloudClientConstants
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.core.CoreCommands
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.utils.Messages

/**
 * Stateless singleton: every handler derives its result only from the incoming state and action,
 * so the returned state replaces the old one wholesale.
 */
internal object CloudClientStateMachine : StateMachine<CloudClientStateData> {
    /**
     * Also appears in the log line written when an action for a non-cloud terminal is ignored.
     */
    override val name = "CloudClient"
    /**
     * Starting state for this machine, built from the data class defaults.
     */
    override val initialState = CloudClientStateData()

    /**
     * Metadata keys that are sent to the CTS service with the `_pos` suffix.
     */
    private val preservedMetadata = listOf(
        "latitude",
        "longitude",
        "networkType",
        "accuracy",
        "signalStrength",
        "connectionType",
        "carrierName"
    )

    /**
     * Convert a map of metadata entries into the CTS service format. Specific keys in the
     * [preservedMetadata] list are suffixed with `_pos`.
     */
    private fun Map<String, String>.toCloudMetadata(): Map<String, String> {
        // For example, {"latitude" to "1.2", "staffName" to "Ann"} becomes {"latitude_pos" to
        // "1.2", "staffName" to "Ann"}. If the input holds both "latitude" and "latitude_pos",
        // both map to the same key, and toMap keeps whichever pair comes last.
        return map { (key, value) ->
            val newKey = if (key in preservedMetadata) "${key}_pos" else key
            // Values pass through untouched; only listed keys are renamed.
            newKey to value
        }.toMap()
    }


    override fun consumeAction(
        storeData: StoreData,
        action: Action
    ): StateMachineResult<CloudClientStateData> {
        // Every branch below gets this narrowed state and returns a StateMachineResult holding the
        // next state and the actions to dispatch.
        val castStoreData = castStoreData(storeData)
        // The first matching type wins. Two distinct TransactionCompleted types go to the two
        // transactionCompleted overloads. AbortTransaction and AbortTipEntry share the same cancel
        // path. Anything not listed is handed to unhandledOrIgnored.
        return when (action) {
            is StoreActions.SetServiceBaseUrl -> setServiceUrl(castStoreData, action)
            is CoreCommands.UpdateAuthentication -> setServiceAuthentication(castStoreData, action)
            is CoreCommands.ClearAuthentication -> clearServiceAuthentication(castStoreData)
            is TerminalCommands.CheckTerminalAvailability -> fetchLink(castStoreData, action)

            is TerminalCommands.ConnectTerminal -> connectCloudTerminal(castStoreData, action)
            is CloudClientActions.Linked -> linkedTerminal(castStoreData, action)
            is CloudClientActions.LinkingError -> linkingProcessFailed(
                castStoreData, action.errorMessage
            )
            is CloudClientActions.Unlinked -> unlinkedTerminal(castStoreData)
            is CloudClientActions.UnlinkingError -> linkingProcessFailed(
                castStoreData, action.errorMessage
            )
            is CloudClientActions.DisconnectTerminal -> disconnectCloudTerminal(castStoreData)
            is TerminalCommands.DisconnectTerminal -> disconnectTerminal(castStoreData, action)

            is TerminalActions.StartSearching -> fetchAvailableTerminals(castStoreData, action)
            is CloudClientActions.AvailableTerminals -> availableTerminals(castStoreData, action)
            is CloudClientActions.PrinterAvailable -> printerAvailable(castStoreData)
            is CloudClientActions.PrinterUnavailable -> printerUnavailable(castStoreData)

            is CloudClientActions.TerminalLinkResult -> terminalLinkResult(castStoreData, action)
            is CloudClientActions.FetchLinkFailed -> fetchTerminalLinkFailed(castStoreData, action)
            is CloudClientActions.TerminalDisconnected -> terminalDisconnected(castStoreData)

            is CloudClientActions.TransactionCompleted -> transactionCompleted(
                castStoreData,
                action
            )
            is CloudClientActions.CheckCancelStatus -> checkCancelStatus(castStoreData, action)

            is CloudClientActions.PaymentUpdated -> transactionUpdated(castStoreData, action)
            is CloudClientActions.TransactionCancelled -> transactionCancelled(castStoreData)
            is CloudClientActions.TransactionErrorOccurred -> transactionErrorOccurred(
                castStoreData, action
            )
            is CloudClientActions.TransactionResultUnknown -> transactionResultUnknown(castStoreData)
            
            is TransactionCommands.StartTransaction -> startTransaction(castStoreData, action)
            is TransactionCommands.TransactionCompleted -> transactionCompleted(
                castStoreData,
                action
            )

            is TransactionCommands.AbortTransaction -> cancelTransaction(castStoreData)
            is TerminalCommands.AbortTipEntry -> cancelTransaction(castStoreData)

            is CloudClientActions.TransactionCancelFailed -> transactionCancelFailed(castStoreData)
            is CloudClientActions.PrintUpdated -> printUpdated(castStoreData, action)
            is CloudClientActions.PrintFinished -> printFailed(castStoreData, action)

            is TransactionActions.RetryStatelessTransactionProcessing -> {
                // Re-polls the current cloud payment after the user chose to retry.
                retryTransactionProcessing(castStoreData)
            }
            is TransactionActions.UpdateClientTransactionId -> {
                // Forwards the new client transaction id to the command layer; state is unchanged.
                updateClientTransactionId(castStoreData, action)
            }

            is StoreActions.CleanUp -> cleanUp(castStoreData)

            else -> unhandledOrIgnored(castStoreData, action, CloudClientActions::class)
        }
    }

    private fun setServiceUrl(
        state: CloudClientStateData,
        action: StoreActions.SetServiceBaseUrl
    ): StateMachineResult<CloudClientStateData> {
        // Only a non-null cloud service URL produces an UpdateBaseURL command.
        val url = action.baseUrlProvider.ctsUrl
        // A null URL leaves the state as it is and emits no commands, so any previously set base
        // URL stays in effect.
        return if (url != null) {
            StateMachineResult(
                state,
                listOf(CloudClientCommands.UpdateBaseURL(url = url))
            )
        } else {
            StateMachineResult(state)
        }
    }

    /**
     * Passes both the token and the integration authentication on to the command layer without
     * storing them in this state.
     */
    private fun setServiceAuthentication(
        state: CloudClientStateData,
        action: CoreCommands.UpdateAuthentication
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                CloudClientCommands.SetServiceAuth(
                    action.authenticationToken,
                    action.integrationAuthentication
                )
            )
        )
    }

    private fun clearServiceAuthentication(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        // Clearing authentication is delegated entirely to the command layer; nothing in this
        // state depends on it.
        return StateMachineResult(
                state,
                listOf(CloudClientCommands.ClearServiceAuthentication())
        )
    }

    /**
     * Starts a cloud terminal search for the requested model; results come back as
     * CloudClientActions.AvailableTerminals.
     */
    private fun fetchAvailableTerminals(
        state: CloudClientStateData,
        action: TerminalActions.StartSearching
    ): StateMachineResult<CloudClientStateData> {
        // Saves the model that triggered the search
        return StateMachineResult(
            state.copy(searchTerminalModel = action.terminalModel),
            listOf(CloudClientCommands.FetchAvailableTerminals(action.terminalModel))
        )
    }

    private fun availableTerminals(
        state: CloudClientStateData,
        action: CloudClientActions.AvailableTerminals
    ): StateMachineResult<CloudClientStateData> {
        // Emits one TerminalAvailable per terminal in the response, in response order; an empty
        // list yields no commands.
        return StateMachineResult(
            state,
            commands = action.cloudTerminals.terminals.map {
                // Each proto terminal is converted into the app's Terminal model before it is
                // announced.
                TerminalActions.TerminalAvailable(CloudClientUtils.protoToOnoTerminal(it))
            }
        )
    }

    /**
     * Begins linking a cloud terminal; the outcome comes back as Linked or LinkingError.
     */
    private fun connectCloudTerminal(
        state: CloudClientStateData,
        action: TerminalCommands.ConnectTerminal
    ): StateMachineResult<CloudClientStateData> {
        // The terminal's address is stored as terminalUuid and used as the link target. The
        // previous link is cleared, so a new one must be stored by a Linked action before a
        // transaction can use it.
        return givenIsCloudTerminal(action.terminal, state, action) { cloudTerminalState, cloudTerminalAction ->
            StateMachineResult(
                cloudTerminalState.copy(
                    posTerminalLink = null,
                    terminalUuid = cloudTerminalAction.terminal.address,
                    manufacturer = cloudTerminalAction.terminal.manufacturer
                ),
                listOf(CloudClientCommands.LinkTerminal(cloudTerminalAction.terminal.address))
            )
        }
    }

    /**
     * Stores the link from the service whatever its status, so disconnect and availability checks
     * can see it.
     */
    private fun linkedTerminal(
        state: CloudClientStateData,
        action: CloudClientActions.Linked
    ): StateMachineResult<CloudClientStateData> {
        // Only a CREATED link counts as connected; any other status is stored but reports nothing
        // to the terminal module.
        return StateMachineResult(
            state = state.copy(posTerminalLink = action.posTerminalLink),
            commands = listOfNotNull(
                when (action.posTerminalLink.status) {
                    PosTerminalLink.Status.CREATED -> TerminalActions.TerminalConnected()
                    else -> null
                }
            )
        )
    }

    /**
     * Shared by linking and unlinking failures: the link is dropped, any transaction flag is
     * cleared, and the service's message is surfaced as a connection error.
     */
    private fun linkingProcessFailed(
        state: CloudClientStateData,
        errorMessage: String
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state = state.copy(posTerminalLink = null, isTransacting = false),
            commands = listOf(TerminalActions.ConnectionError(errorMessage))
        )
    }

    /**
     * Unlinks a cloud terminal. When unlinking succeeds, Unlinked leads to
     * CloudClientActions.TerminalDisconnected, which terminalDisconnected turns into
     * TerminalActions.TerminalDisconnected.
     */
    private fun disconnectTerminal(
        state: CloudClientStateData,
        action: TerminalCommands.DisconnectTerminal
    ): StateMachineResult<CloudClientStateData> {
        // The lambda's state and the outer state are the same object here, because
        // givenIsCloudTerminal passes its state argument straight through.
        return givenIsCloudTerminal(
            action.terminal,
            state,
            action
        ) { cloudTerminalState, cloudTerminalAction ->
            if (state.posTerminalLinkUuid == null) {
                // Without a link UUID there is nothing to unlink on the service, so disconnection
                // is reported right away.
                StateMachineResult(
                    cloudTerminalState,
                    commands = listOf(
                        TerminalActions.TerminalDisconnected(
                            manufacturer = cloudTerminalAction.terminal.manufacturer,
                            errorDetails = TerminalError.Disconnected(
                                debuggingInfo = "cloud terminal was unlinked already"
                            ),
                        )
                    )
                )
            } else {
                // Reset the link now and unlink the terminal if a link is known
                StateMachineResult(
                    state = state.copy(posTerminalLink = null),
                    listOfNotNull(
                        state.posTerminalLink?.let(CloudClientCommands::UnlinkTerminal)
                    )
                )
            }
        }
    }

    /**
     * Clears both the link and the terminal UUID, then asks the terminal module to disconnect.
     */
    private fun disconnectCloudTerminal(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state.copy(posTerminalLink = null, terminalUuid = null),
            commands = listOf(TerminalActions.DisconnectTerminal())
        )
    }

    /**
     * The service confirmed the unlink; isTransacting is reset and the disconnect is reported
     * through terminalDisconnected.
     */
    private fun unlinkedTerminal(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state = state.copy(isTransacting = false),
            commands = listOf(CloudClientActions.TerminalDisconnected())
        )
    }

    private fun cleanUp(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        // Cleanup is left to the command layer; this state is kept as it is.
        return StateMachineResult(
            state,
            listOf(CloudClientCommands.CleanUp())
        )
    }

    /**
     * Builds a PosPaymentRequest from the transaction and the stored link, then asks the command
     * layer to start it. Without a link it fails the transaction immediately.
     */
    private fun startTransaction(
        state: CloudClientStateData,
        action: TransactionCommands.StartTransaction
    ): StateMachineResult<CloudClientStateData> {
        return givenIsCloudTerminal(
            action.terminal,
            state,
            action
        ) { cloudClientState, posClientAction ->
            val linkUuid = state.posTerminalLinkUuid
            // With no link UUID, a started event is still emitted before the ERROR completion, so
            // listeners see a complete start and end pair. A ConnectionError with the broken-link
            // message is also sent.
            if (linkUuid == null) {
                // The message names the terminal by its short string form so the failing terminal
                // can be identified.
                val brokenLinkError = Messages.Internal.brokenPosAndCloudTerminalLink(
                    action.terminal.toShortString()
                )
                StateMachineResult(
                    state = cloudClientState.copy(posPayment = null, posPaymentRequest = null),
                    commands = listOf(
                        TransactionActions.StatelessTransactionStarted(),
                        TransactionActions.StatelessTransactionCompleted(
                            transactionState = TransactionState.ERROR,
                            message = brokenLinkError,
                            result = null
                        ),
                        TerminalActions.ConnectionError(brokenLinkError, false),
                    ),
                )
            } else {
                // request_uuid reuses the client transaction id. The base amount excludes the tip:
                // 1250 cents with 150 tip included gives units 1100, and the 150 travels
                // separately as tip_amount. The staff fields come from the metadata keys
                // "staffNumber" and "staffName".
                val paymentRequest = PosPaymentRequest(
                    request_uuid = posClientAction.transaction.clientTransactionId,
                    amount = Amount(
                        currency_code = posClientAction.transaction.currency.name,
                        units = posClientAction.transaction.amountInCents
                                - action.transaction.tipAmountInCentsIncludedInAmount
                    ),
                    terminal_uuid = state.terminalUuid,
                    options = if (action.transaction.askForTipOnCardMachine) {
                        // In this branch ask_for_tip is always true, and no tip_amount is set, so
                        // the terminal collects the tip.
                        PosPaymentRequest.Options(
                            ask_for_tip = action.transaction.askForTipOnCardMachine
                        )
                    } else {
                        // When the terminal does not ask for a tip, the already included tip is
                        // sent explicitly, in the same currency as the base amount.
                        PosPaymentRequest.Options(
                            tip_amount = Amount(
                                currency_code = posClientAction.transaction.currency.name,
                                units = action.transaction.tipAmountInCentsIncludedInAmount.toLong()
                            )
                        )
                    }.copy(
                        staff_id = action.transaction.metadata?.get("staffNumber"),
                        staff_name = action.transaction.metadata?.get("staffName")
                    ),
                    pos_terminal_link_uuid = state.posTerminalLinkUuid,
                    metadata = action.transaction.metadata.orEmpty().plus(
                        mapOf(
                            "isCloudTransaction" to "1",
                            "cloudTerminalLinkUuid" to linkUuid,
                            "cloudTerminalUuid" to (state.terminalUuid ?: "unknown")
                        )
                    ).toCloudMetadata()
                )
                // Begins a fresh payment: any old posPayment is dropped, cancel tracking is reset,
                // and the request is kept in state. The started event comes before the
                // StartTransaction command.
                StateMachineResult(
                    state = cloudClientState.copy(
                        posPayment = null,
                        isTransacting = true,
                        cancelRequested = false,
                        posPaymentRequest = paymentRequest
                    ),
                    commands = listOf(
                        TransactionActions.StatelessTransactionStarted(),
                        CloudClientCommands.StartTransaction(linkUuid, paymentRequest)
                    ),
                )
            }
        }
    }

    /**
     * Handles each payment update from the service by diffing it against the previous one. Actions
     * are emitted in a fixed order: cancel-check withdrawal, amount change, terminal state,
     * progress, then fallback. Null results are dropped.
     */
    private fun transactionUpdated(
        state: CloudClientStateData,
        action: CloudClientActions.PaymentUpdated,
    ): StateMachineResult<CloudClientStateData> {
        // The new payment is stored unconditionally, so the next update is compared against this
        // one.
        val newPayment = action.posPayment
        val oldPayment = state.posPayment
        return StateMachineResult(
            state.copy(posPayment = action.posPayment),
            listOfNotNull(
                maybeCancelPaymentCancelCheck(newPayment, oldPayment),
                maybePaymentAmountChanged(newPayment, oldPayment),
                maybeTerminalStateChangedAction(newPayment, oldPayment),
                maybePaymentProgressChangedAction(newPayment, oldPayment),
            ).plus(
                maybePaymentFlowMetadataChangedAction(newPayment, oldPayment)
            )
        )
    }

    private fun maybePaymentFlowMetadataChangedAction(
        newPayment: PosPayment,
        oldPayment: PosPayment?
    ): List<Action> {
        // Counts as changed only when the new flow metadata is non-null and differs from the old
        // one. Null new metadata returns an empty list right away.
        val metadataChanged = newPayment.flow?.metadata?.let {
            it != oldPayment?.flow?.metadata
        } ?: return emptyList()
        if (!metadataChanged) return emptyList()

        val actions = mutableListOf<Action>()

        // A change to any metadata key re-emits the fallback while this code is present and
        // non-empty.
        val fallbackForwardCode =
            newPayment.flow?.metadata?.get("fall_forward_response_code")

        // Null or empty codes produce no fallback action.
        if (!fallbackForwardCode.isNullOrEmpty()) {
            actions.add(
                TransactionActions.StatelessTransactionFallback(
                    fallbackForwardCode,
                    null
                )
            )
        }
        return actions
    }

    private fun maybePaymentProgressChangedAction(
        newPayment: PosPayment,
        oldPayment: PosPayment?
    ): Action? {
        // Progress is tracked by the pair (onoState, stateDescription); a change in either field
        // triggers an update.
        val newTerminalState = newPayment.onoState
        val newStateDescription = newPayment.stateDescription

        // The first update of a payment always reports progress, since there is nothing to compare
        // it with.
        if (oldPayment == null) {
            return TransactionActions.StatelessTransactionProgressUpdated(
                state = newTerminalState,
                description = newStateDescription,
            )
        }

        val oldTerminalState = oldPayment.onoState
        val oldStateDescription = oldPayment.stateDescription

        // Identical state and description means a repeated update, so nothing is reported.
        if (newTerminalState == oldTerminalState && newStateDescription == oldStateDescription) {
            return null
        }

        return TransactionActions.StatelessTransactionProgressUpdated(
            state = newTerminalState,
            description = newStateDescription,
        )
    }

    /**
     * Decides from the new payment alone whether the delayed cancel check is still needed.
     */
    private fun maybeCancelPaymentCancelCheck(
        newPayment: PosPayment,
        oldPayment: PosPayment?,
    ): Action? {
        // The pending CheckCancelStatus stays scheduled while cancel_status is unset or still
        // REQUESTED. An update carrying any other cancel status withdraws it.
        return if (
            newPayment.cancel_status == null ||
            newPayment.cancel_status == PosPayment.CancelStatus.REQUESTED
        ) {
            null
        } else {
            // Built with the current payment's UUID, the same value cancelTransaction used when it
            // scheduled the check.
            TimingCommands.CancelScheduledDispatch(
                scheduledAction = CloudClientActions.CheckCancelStatus(
                    posPaymentUuid = newPayment.uuid
                )
            )
        }
    }

    /**
     * Reports a new total only when the tip changes. For example, base 1100 with the tip going
     * from null to 200 gives amountInCents 1300.
     */
    private fun maybePaymentAmountChanged(
        newPayment: PosPayment,
        oldPayment: PosPayment?
    ): Action? {
        // Tip units are compared as nullable values, so going from null to a tip, or from a tip
        // back to null, both count as changes.
        val newTipAmountCents = newPayment.tip_amount?.units
        val oldTipAmountCents = oldPayment?.tip_amount?.units
        if (newTipAmountCents != oldTipAmountCents) {
            // A missing base amount or tip is treated as 0. A tip dropping from 200 to null with
            // base 1100 reports 1100.
            val baseAmountCents = newPayment.amount?.units ?: 0
            val tipAmountCents = newTipAmountCents ?: 0
            return TransactionActions.StatelessTransactionAmountUpdated(
                amountInCents = baseAmountCents + tipAmountCents
            )
        }
        return null
    }

    /**
     * Maps the payment's flow state onto the terminal's busy state, so tip entry can be shown
     * separately from other busy work.
     */
    private fun maybeTerminalStateChangedAction(
        newPayment: PosPayment,
        oldPayment: PosPayment?
    ): Action? {
        // On the first update the cloud payment UUID is logged, and a busy state is always
        // reported: BUSY_TIP_ENTRY when the flow is already at ASK_FOR_TIP, otherwise BUSY.
        if (oldPayment == null) {
            Logger.i(tag(), "CloudPaymentUUID(${newPayment.uuid})")
            return when (newPayment.flow?.state) {
                PosPayment.Flow.State.ASK_FOR_TIP -> TerminalActions.StateUpdated(
                    TerminalState.BUSY_TIP_ENTRY
                )

                else -> TerminalActions.StateUpdated(TerminalState.BUSY)
            }
        }
        // On later updates only entering or leaving ASK_FOR_TIP matters. Entering gives
        // BUSY_TIP_ENTRY, leaving gives BUSY, and every other flow transition gives null.
        return if (newPayment.flow?.state != oldPayment.flow?.state) {
            when (newPayment.flow?.state) {
                PosPayment.Flow.State.ASK_FOR_TIP -> TerminalActions.StateUpdated(
                    TerminalState.BUSY_TIP_ENTRY
                )

                else -> when (oldPayment.flow?.state) {
                    PosPayment.Flow.State.ASK_FOR_TIP -> TerminalActions.StateUpdated(
                        TerminalState.BUSY
                    )

                    else -> null
                }
            }
        } else null
    }

    /**
     * Final outcome of a cloud payment: forwards it as a stateless completion and resets all
     * per-payment state.
     */
    private fun transactionCompleted(
        state: CloudClientStateData,
        action: CloudClientActions.TransactionCompleted,
    ): StateMachineResult<CloudClientStateData> {
        // The completion event always goes first, ahead of any cancel cleanup.
        val baseActions = listOf(
            TransactionActions.StatelessTransactionCompleted(
                transactionState = action.transactionState,
                message = action.message,
                errorDetails = action.errorDetails,
                result = action.result,
            )
        )
        // Taken from the incoming state, so the reset in the returned copy does not affect it.
        val paymentUuid = state.posPaymentUuid
        // Cancel cleanup is only needed when a cancel is still pending: the delayed check is
        // withdrawn and the CANCELLING_PAYMENT timeline task is closed.
        val checkAndFinishCancelEvents = if (
            state.cancelRequested &&
            paymentUuid != null
        ) {
            listOf(
                TimingCommands.CancelScheduledDispatch(
                    scheduledAction = CloudClientActions.CheckCancelStatus(
                        posPaymentUuid = paymentUuid
                    )
                ),
                ActivityTimelineActions.TaskEnded(
                    ActivityTaskName.CANCELLING_PAYMENT
                )
            )
        } else {
            emptyList()
        }
        // Clearing cancelRequested here means a late CheckCancelStatus or cancel failure finds no
        // cancel pending.
        return StateMachineResult(
            state.copy(
                posPayment = null,
                isTransacting = false,
                cancelRequested = false,
                posPaymentRequest = null
            ),
            baseActions.plus(checkAndFinishCancelEvents)
        )
    }

    /**
     * Converts a fetched link into an availability result: CREATED means CONNECTED, and any other
     * status means DISCONNECTED. The raw status goes into the description.
     */
    private fun terminalLinkResult(
        state: CloudClientStateData,
        action: CloudClientActions.TerminalLinkResult
    ): StateMachineResult<CloudClientStateData> {
        val terminalState = when (action.posTerminalLink.status) {
            PosTerminalLink.Status.CREATED -> TerminalState.CONNECTED
            else -> TerminalState.DISCONNECTED
        }
        return StateMachineResult(
            state,
            listOf(
                TerminalActions.TerminalAvailabilityCheckResult(
                    terminalState = terminalState,
                    description = "Result from CTS - Link status: ${action.posTerminalLink.status}"
                )
            )
        )
    }

    /**
     * Answers an availability check for a cloud terminal. The reply arrives as TerminalLinkResult
     * or FetchLinkFailed.
     */
    private fun fetchLink(
        state: CloudClientStateData,
        action: TerminalCommands.CheckTerminalAvailability
    ): StateMachineResult<CloudClientStateData> {
        return givenIsCloudTerminal(
            action.terminal,
            state,
            action
        ) { cloudClientState, _ ->
            val uuid = cloudClientState.posTerminalLinkUuid
            // Without a link UUID, no service call is made and DISCONNECTED is reported
            // immediately.
            if (uuid == null) {
                // There is no link established to fetch the status of
                StateMachineResult(
                    state = cloudClientState,
                    commands = listOf(
                        TerminalActions.TerminalAvailabilityCheckResult(
                            TerminalState.DISCONNECTED,
                            "Missing link UUID"
                        )
                    )
                )
            } else {
                StateMachineResult(
                    cloudClientState,
                    listOf(CloudClientCommands.FetchTerminalLink(uuid))
                )
            }
        }
    }

    /**
     * A failed link fetch is reported as DISCONNECTED, with the service's error text appended to
     * the description.
     */
    private fun fetchTerminalLinkFailed(
        state: CloudClientStateData,
        action: CloudClientActions.FetchLinkFailed
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                TerminalActions.TerminalAvailabilityCheckResult(
                    TerminalState.DISCONNECTED,
                    "Result from CTS - " + action.errorMessage
                )
            )
        )
    }

    /**
     * Final step of an unlink: per-terminal link data and the transacting flag are cleared.
     */
    private fun terminalDisconnected(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        // The event reports the manufacturer from the incoming state, because the returned copy
        // sets it to null.
        return StateMachineResult(
            state = state.copy(
                posTerminalLink = null,
                isTransacting = false,
                manufacturer = null
            ),
            commands = listOf(
                TerminalActions.TerminalDisconnected(
                    manufacturer = state.manufacturer,
                    errorDetails = TerminalError.Disconnected(
                        debuggingInfo = "cloud terminal was unlinked already"
                    ),
                )
            )
        )
    }

    /**
     * The payment was cancelled on the service. The reason depends on who asked: a POS cancel
     * request gives OnPOS, otherwise it counts as cancelled on the terminal.
     */
    private fun transactionCancelled(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        val cancelReason = if (state.cancelRequested) {
            Cancelled.OnPOS(
                Messages.Internal.CLOUD_TRANSACTION_CANCELLED
            )
        } else {
            Cancelled.OnTerminal(
                Messages.Internal.CLOUD_TRANSACTION_CANCELLED
            )
        }
        // The state is returned as it was. The pending cancel check is withdrawn only when a
        // payment UUID is known.
        return StateMachineResult(
            state,
            listOfNotNull(
                TransactionActions.StatelessTransactionCompleted(
                    transactionState = TransactionState.ABORTED,
                    message = Messages.Internal.CLOUD_TRANSACTION_CANCELLED,
                    result = null,
                    errorDetails = cancelReason,
                ),
                state.posPaymentUuid?.let { uuid ->
                    TimingCommands.CancelScheduledDispatch(
                        scheduledAction = CloudClientActions.CheckCancelStatus(posPaymentUuid = uuid)
                    )
                }
            )
        )
    }

    /**
     * Forwards the error details, manufacturer and abort flag unchanged to the transaction module.
     */
    private fun transactionErrorOccurred(
        state: CloudClientStateData,
        action: CloudClientActions.TransactionErrorOccurred
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                TransactionActions.TransactionErrorOccurred(
                    errorDetails = action.errorDetails,
                    terminalManufacturer = action.terminalManufacturer,
                    shouldAbortTransaction = action.shouldAbortTransaction
                )
            )
        )
    }

    /**
     * Picks one of three outcomes when the payment result cannot be determined. A pending cancel
     * ends the transaction with a cancel timeout, a payment with no known flow state ends with a
     * start timeout, and otherwise the user is asked to retry or void.
     */
    private fun transactionResultUnknown(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> = if (state.cancelRequested) {
        // A cancel was already requested, so the transaction is ended with a cancel timeout
        // error instead of asking the user to retry.
        StateMachineResult(
            state,
            listOf(
                TransactionActions.StatelessTransactionCompleted(
                    transactionState = TransactionState.ERROR,
                    message = Messages.Error.CANCEL_TIMEOUT_ERROR.toString(),
                    result = null,
                    errorDetails = TimedOut.DuringCancellation(null)
                )
            )
        )
    } else {
        // No flow state means the payment never reported progress, so the failure is treated as a
        // timeout during start rather than offering a retry.
        if (state.posPayment?.flow?.state == null) {
            StateMachineResult(
                state,
                listOf(
                    TransactionActions.StatelessTransactionCompleted(
                        transactionState = TransactionState.ERROR,
                        message = Messages.Error.TRANSACTION_FAILED.toString(),
                        result = null,
                        errorDetails = TimedOut.DuringStartTransaction(null)
                    )
                )
            )
        } else {
            // A RetryStatelessTransactionProcessing action, when dispatched, goes to
            // retryTransactionProcessing, which polls the same payment UUID again.
            StateMachineResult(
                state,
                listOf(
                    TransactionActions.AskUserForRetryOrVoid(
                        "Retry or Quit transaction authorization"
                    )
                )
            )
        }
    }

    /**
     * Re-polls the current payment and opens a retry timeline task to track it.
     */
    private fun retryTransactionProcessing(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        // Without a payment UUID there is nothing to poll, so no commands are emitted.
        val uuid = state.posPaymentUuid ?: return StateMachineResult(state)
        return StateMachineResult(
            state,
            listOf(
                CloudClientCommands.RetryPollingTransaction(uuid),
                ActivityTimelineActions.TaskBegan(
                    taskName = ActivityTaskName.RETRY_POLLING_CLOUD_TRANSACTION_REQUEST
                )
            )
        )
    }

    private fun updateClientTransactionId(
        state: CloudClientStateData,
        action: TransactionActions.UpdateClientTransactionId
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(CloudClientCommands.UpdateClientTransactionId(action.clientTransactionId))
        )
    }

    /**
     * Runs when the delay scheduled by cancelTransaction elapses without being withdrawn, and
     * reports a cancel timeout to the command layer.
     */
    private fun checkCancelStatus(
        state: CloudClientStateData,
        action: CloudClientActions.CheckCancelStatus
    ): StateMachineResult<CloudClientStateData> {
        // Only acts for the payment still in state, so a check left over from an earlier payment
        // does nothing.
        return if (state.posPaymentUuid == action.posPaymentUuid) {
            StateMachineResult(
                state,
                listOf(CloudClientCommands.CancelTimedout(action.posPaymentUuid))
            )
        } else {
            StateMachineResult(state)
        }
    }

    /**
     * Requests cancellation of the current payment, reached from both the transaction abort and
     * the tip-entry abort.
     */
    private fun cancelTransaction(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        // A cancel before the service has returned a payment UUID is a no-op, because there is
        // nothing to address.
        val uuid = state.posPaymentUuid ?: return StateMachineResult(state)
        // cancelFailed is reset so that this attempt's first failure is reported again. The check
        // is scheduled with the same UUID that later handlers use to withdraw it.
        return StateMachineResult(
            state.copy(
                cancelRequested = true,
                cancelFailed = false
            ),
            listOf(
                CloudClientCommands.CancelTransaction(uuid),
                TimingCommands.ScheduleDispatch(
                    scheduleTimeout = CANCEL_TIMEOUT,
                    scheduledAction = CloudClientActions.CheckCancelStatus(
                        posPaymentUuid = uuid
                    )
                )
            )
        )
    }

    /**
     * Handles a failed cancel. The first failure after a cancelTransaction marks cancelFailed and
     * reports StatelessTransactionCancelFailed. A further failure without a new cancel only
     * withdraws the check and clears the request, without reporting again.
     */
    private fun transactionCancelFailed(
        state: CloudClientStateData
    ): StateMachineResult<CloudClientStateData> {
        if (state.cancelFailed) {
            // This flag represents the second cancel failure event.
            return StateMachineResult(
                state.copy(
                    cancelRequested = false
                ),
                listOfNotNull(
                    state.posPaymentUuid?.let { uuid ->
                        TimingCommands.CancelScheduledDispatch(
                            scheduledAction = CloudClientActions.CheckCancelStatus(
                                posPaymentUuid = uuid
                            )
                        )
                    }
                )
            )
        }
        // Both paths withdraw the delayed check, so CheckCancelStatus cannot fire after the
        // failure has been handled.
        return StateMachineResult(
            state.copy(
                cancelFailed = true,
                cancelRequested = false
            ),
            listOfNotNull(
                state.posPaymentUuid?.let { uuid ->
                    TimingCommands.CancelScheduledDispatch(
                        scheduledAction = CloudClientActions.CheckCancelStatus(
                            posPaymentUuid = uuid
                        )
                    )
                },
                TransactionActions.StatelessTransactionCancelFailed()
            )
        )
    }

    /**
     * Handles the transaction module's own completion. It applies only when a cloud terminal is
     * given, and a null terminal leaves the state unchanged.
     */
    private fun transactionCompleted(
        state: CloudClientStateData,
        action: TransactionCommands.TransactionCompleted
    ): StateMachineResult<CloudClientStateData> {
        // A completion without a terminal cannot be matched to a connection type, so it is
        // ignored.
        val terminal = action.terminal ?: return StateMachineResult(state)
        return givenIsCloudTerminal(
            terminal,
            state,
            action
        ) { terminalClientState, _ ->
            StateMachineResult(terminalClientState.copy(
                isTransacting = false,
                posPaymentRequest = null
                )
            )
        }
    }

    /**
     * The cloud side reported no printer, shown to the print module as NoDevice.
     */
    private fun printerUnavailable(
        state: CloudClientStateData,
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                OnoPrinterActions.PrinterStatus(status = OnoPrinterStatus.NoDevice)
            )
        )
    }

    /**
     * The cloud side reported a printer, shown to the print module as Ready.
     */
    private fun printerAvailable(
        state: CloudClientStateData,
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                OnoPrinterActions.PrinterStatus(status = OnoPrinterStatus.Ready)
            )
        )
    }

    /**
     * Passes the print result through unchanged as the print module's PrintFinished.
     */
    private fun printFailed(
        state: CloudClientStateData,
        action: CloudClientActions.PrintFinished,
    ): StateMachineResult<CloudClientStateData> {
        return StateMachineResult(
            state,
            listOf(
                OnoPrinterActions.PrintFinished(result = action.result)
            )
        )
    }

    /**
     * Maps a cloud print task's status to a print result. The latest status details are stored in
     * printStatus on every update, even when no result is emitted.
     */
    private fun printUpdated(
        state: CloudClientStateData,
        action: CloudClientActions.PrintUpdated,
    ): StateMachineResult<CloudClientStateData> {
        val printFinishedAction = when (action.taskExecution.status) {
            // A FAILED task's error code and message come from its status details. A missing code
            // falls back to UNKNOWN, and a missing message stays null.
            TaskExecution.Status.FAILED -> {
                val errorType: OnoPrintErrorCodes =
                    action.taskExecution.execution_status?.status_details?.get(CloudClientConstants.PRINT_ERROR_CODE)
                        ?.let { OnoPrintErrorCodes.fromInt(it.toInt()) }
                        ?: OnoPrintErrorCodes.UNKNOWN

                val errorMessage: String? =
                    action.taskExecution.execution_status?.status_details?.get(
                        CloudClientConstants.PRINT_ERROR_MESSAGE
                    )
                OnoPrinterActions.PrintFinished(
                    result = OnoPrintResult.Error(errorType, errorMessage)
                )
            }

            // A timed-out task becomes an error built from the printer status TimedOut rather than
            // an error code.
            TaskExecution.Status.TIMED_OUT -> {
                OnoPrinterActions.PrintFinished(
                    result = OnoPrintResult.Error(OnoPrinterStatus.TimedOut)
                )
            }

            TaskExecution.Status.SUCCEEDED -> {
                OnoPrinterActions.PrintFinished(result = OnoPrintResult.Successful)
            }

            else -> {
                // Any other status is treated as still running, so no PrintFinished is emitted.
                null
            }
        }
        // With no result, the commands argument is null rather than an empty list.
        return StateMachineResult(
            state.copy(printStatus = action.taskExecution.execution_status?.status_details),
            printFinishedAction?.let { listOf(it) }
        )
    }

    /**
     * Gate used by every handler tied to a specific terminal: the handler body runs only for a
     * terminal whose connection type is CLOUD_INTEGRATION.
     */
    private fun <A : Action> givenIsCloudTerminal(
        terminal: Terminal,
        state: CloudClientStateData,
        action: A,
        stateActionFunction: (state: CloudClientStateData, action: A) -> StateMachineResult<CloudClientStateData>
    ): StateMachineResult<CloudClientStateData> {
        return when (terminal.connectionType) {
            // For a cloud terminal, the callback receives the same state and action that were
            // passed in.
            ConnectionType.CLOUD_INTEGRATION -> stateActionFunction(state, action)
            else -> {
                // A terminal of any other connection type is logged with its type and the action's
                // full name. The state is then returned unchanged, with no commands.
                Logger.t(
                    tag(),
                    "$name StateMachine EXPECTED(${ConnectionType.CLOUD_INTEGRATION} terminal) but " +
                        "FOUND(${terminal.connectionType} terminal) thus ignoring ${action.fullName}"
                )
                StateMachineResult(
                    state = state,
                )
            }
        }
    }

    /**
     * Delay passed to ScheduleDispatch before CheckCancelStatus fires for a requested cancel.
     */
    private const val CANCEL_TIMEOUT = 15000L
}
