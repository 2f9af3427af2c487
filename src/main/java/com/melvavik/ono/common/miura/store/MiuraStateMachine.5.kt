package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.miura.service.update.UpdateUtils
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.queue.QueueActions
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

object MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    private fun terminalSoftwareInfo(
        state: MiuraData,
        action: MiuraActions.SoftwareInfo
    ): StateMachineResult<MiuraData> {

        val newState = state.copy(
            connectionData = state.connectionData.copy(
                miuraMPI = action.miuraMPI,
                miuraOS = action.miuraOS,
            )
        )

        // The flag is computed from the state that already holds the new MPI and OS values.
        val didCompleteTerminalInfoUpdate = didCompleteTerminalInfoUpdate(newState)
        var updatedState = newState
        if (didCompleteTerminalInfoUpdate) {
            updatedState = updatedState.copy(
                didCompleteTerminalInfoUpdate = false,
            )
        }

        val terminalInfo = terminalInfo(updatedState)

        // The original state is checked here, since the software-info fields were just
        // overwritten. TerminalInfoUpdated gets the inverse of the completion flag, and that flag
        // is reset in the new state.
        return if (state.connectionData.connectionStatus == MiuraConnectionStatus.GET_TERMINAL_SOFTWARE_INFO) {
            StateMachineResult(
                updatedState,
                listOf(
                    TerminalActions.TerminalInfoUpdated(
                        terminalInfo,
                        !didCompleteTerminalInfoUpdate
                    )
                )
            )
        } else {
            givenConnectionState(
                state, MiuraConnectionStatus.GET_TERMINAL_SOFTWARE_INFO, action
            ) {
                terminalSoftwareInfoReceived(
                    terminalInfo = terminalInfo,
                    state = state,
                    newState = updatedState
                )
            }
        }
    }

    private fun cardDataEventsEnabled(
        state: MiuraData,
        action: MiuraActions.CardDataEventsEnabled
    ): StateMachineResult<MiuraData> {

        return givenNonNullTransactionData(
            state,
            action,
            "There's no miura transaction data that can be used to process the provided action."
        ) { transactionData ->
            cardDataEventsEnabledWith(state, transactionData)
        }
    }

    private fun disconnectTerminal(
        state: MiuraData,
        action: TerminalCommands.DisconnectTerminal
    ) = givenIsMiuraTerminal(action.terminal, state) { terminal ->
        disconnectMiuraTerminal(state, terminal)
    }

    private fun connectTerminal(
        state: MiuraData,
        action: TerminalCommands.ConnectTerminal
    ) = givenIsMiuraTerminal(action.terminal, state) { terminal ->
        connectMiuraTerminal(state, action, terminal)
    }

    /**
     * A successful connect moves on to fetching device capabilities.
     */
    private fun terminalConnectedSuccessfully(state: MiuraData): StateMachineResult<MiuraData> {

        val actions = listOf(
            TerminalActions.ConnectingMessageUpdated("Fetching device capabilities..."),
            MiuraCommands.GetDeviceCapabilities()
        )

        return StateMachineResult(
            state = state.updateConnectionState(MiuraConnectionStatus.GET_DEVICE_CAPABILITIES),
            commands = actions
        )
    }

    private fun terminalDisconnectedSuccessfully(
        state: MiuraData,
        action: MiuraActions.TerminalDisconnected
    ): StateMachineResult<MiuraData> {

        val actions = listOf(
            TerminalActions.TerminalDisconnected(
                Manufacturer.MIURA,
                TerminalError.Disconnected(action.errorMessage)
            ),
            MiuraCommands.UnregisterDeviceConnectionListeners()
        )

        // A disconnect resets all connection data, including retries and software versions.
        return StateMachineResult(
            state.copy(
                connectionData = ConnectionData()
            ),
            actions
        )
    }

    private fun terminalConnectionFailed(
        state: MiuraData,
        action: MiuraActions.TerminalConnectionFailed
    ): StateMachineResult<MiuraData> {

        val connectionRetries = state.connectionData.connectingRetries
        val connectingTerminal = state.connectionData.connectingTerminal

        return when {
            // Retries are checked first, so a spent counter fails even when the terminal is still
            // known and paired. With 2 retries, the first two failures reconnect (leaving 1, then
            // 0) and the third fails.
            connectionRetries <= 0 -> when (state.connectionData.bluetoothDeviceConnected) { //Fail if no retries are available
                // A failure while the Bluetooth link is up is reported as refused rather than as a
                // failed connect.
                true -> connectionFailed(
                    state,
                    action,
                    errorMessage = Messages.Internal.CONNECTION_REFUSED
                )
                else -> when (action.errorMessage) {
                    // A missing message, or this socket-read message, gets the generic
                    // connect-failed text. Any other message is passed through unchanged.
                    null, "read failed, socket might closed or timeout, read ret: -1" -> {
                        connectionFailed(
                            state,
                            action,
                            errorMessage = Messages.Internal.CONNECT_FAILED
                        )
                    }

                    else -> connectionFailed(
                        state,
                        action,
                        errorMessage = action.errorMessage
                    )
                }

            }

            connectingTerminal == null -> { //Fail if there's no connecting terminal
                connectionFailed(
                    state,
                    action,
                    "${action.errorMessage}, $connectionRetries Connection Retries Available, Retry failed because the connecting terminal changed to NULL during the connection attempt"
                )
            }

            // Pairing-failed events arrive with isStillPaired false, so they never reach the retry
            // branch.
            !action.isStillPaired -> { //Fail if the terminal is no longer paired
                connectionFailed(
                    state,
                    action,
                    "${action.errorMessage}, $connectionRetries Connection Retries Available, Retry failed because the connecting terminal is no longer paired"
                )
            }

            else -> { //Retry to connect to the terminal
                // Only the counter changes here. Connection status and the connecting terminal are
                // kept for the next attempt.
                StateMachineResult(
                    state.copy(
                        connectionData = state.connectionData.copy(
                            connectingRetries = (connectionRetries - 1)
                        )
                    ),
                    commands = listOf(MiuraCommands.ConnectTerminal(connectingTerminal))
                )
            }
        }
    }

    private fun connectionFailed(
        state: MiuraData,
        action: MiuraActions.TerminalConnectionFailed,
        errorMessage: String
    ): StateMachineResult<MiuraData> {

        val connectionStatus = state.connectionData.connectionStatus
        // With no status or one that has already failed, there is nothing to disconnect, so only
        // listeners are unregistered. Any other status also sends a terminal disconnect.
        val actions = when (connectionStatus) {
            null, MiuraConnectionStatus.CONNECTION_FAILED -> listOf(
                TerminalActions.ConnectionError(
                    errorMessage = errorMessage,
                    isStillPaired = action.isStillPaired
                ),
                MiuraCommands.ClearAllMiuraCommands(commandReason = errorMessage),
                MiuraCommands.UnregisterDeviceConnectionListeners(),
            )
            else -> listOf(
                TerminalActions.ConnectionError(
                    errorMessage = errorMessage,
                    isStillPaired = action.isStillPaired
                ),
                MiuraCommands.ClearAllMiuraCommands(commandReason = errorMessage),
                MiuraCommands.DisconnectTerminal()
            )

        }

        // The whole ConnectionData is replaced, which drops the retry count and connecting
        // terminal. A later failure therefore takes the no-retries branch.
        return StateMachineResult(
            state = state.copy(
                connectionData = ConnectionData(
                    connectionStatus = MiuraConnectionStatus.CONNECTION_FAILED
                )
            ),
            commands = actions
        )
    }

    private fun transactionError(
        state: MiuraData,
        errorDetails: ErrorDetails,
        mustAbortOnCardMachine: Boolean = true
    ): StateMachineResult<MiuraData> {

        // Transaction data is always cleared. Aborting on the card machine is requested unless the
        // caller passes false.
        return StateMachineResult(
            state.copy(transactionData = null),
            commands = listOf(
                TransactionActions.TransactionErrorOccurred(
                    errorDetails = errorDetails,
                    manufacturer = Manufacturer.MIURA,
                    mustAbortOnCardMachine = mustAbortOnCardMachine
                )
            )
        )
    }

    private fun startMiuraTransaction(
        state: MiuraData,
        action: MiuraActions.StartTransaction
    ): StateMachineResult<MiuraData> {

        val transactionData = state.transactionData
        // Aborting is needed only when a previous transaction is at a step that requires it and
        // was not asked as swipe-only.
        val mustAbortForStep =
            transactionData != null && OnoMiuraTransactionStep.mustAbortForStep(transactionData.transactionStep) && !transactionData.cardAskingMode.isSwipeOnly

        // The encryption key id is cleared for every new transaction. The new transaction data is
        // stored even when an abort is sent first.
        val newState = state.copy(
            connectionData = state.connectionData.copy(encryptionKeyId = null),
            transactionData = TransactionData(
                action.transactionAmount,
                action.transactionCurrency,
                OnoMiuraTransactionStep.ENABLE_KEYPAD,
                action.cardPresentationMode,
                abortMode = AbortMode(
                    mustAbortForStep,
                    false
                )
            )
        )

        // A card already presented by swipe skips the abort, and the new transaction goes straight
        // to enabling the keypad.
        if (mustAbortForStep && state.transactionData?.cardProvidedMode != PresentationMode.SWIPE) {

            val cancelled = Cancelled.DueToError(
                simpleName,
                "Cancelling the current ongoing transaction to start the new transaction"
            )
            // Abort and completion are emitted instead of EnableKeypad, so the keypad is not
            // enabled in this result.
            return StateMachineResult(
                state = newState,
                commands = listOf(
                    MiuraActions.AbortTransaction(
                        cancelled = cancelled,
                        transactionStep = state.transactionData?.transactionStep,
                    ),
                    MiuraCommands.TransactionCompleted()
                )
            )
        }

        return StateMachineResult(
            state = newState,
            commands = listOf(
                MiuraCommands.EnableKeypad(
                    transactionStep = OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION
                )
            )
        )
    }

    private fun discoveredDevice(
        state: MiuraData,
        action: BluetoothActions.DeviceDiscovered
    ): StateMachineResult<MiuraData> {

        // Non-Miura discoveries produce no command and leave the state unchanged.
        if (OnoMiuraUtils.isMiuraDevice(action.discoveredDevice)) {

            val device = action.discoveredDevice

            val terminal = Terminal(
                address = device.address,
                serialNumber = OnoMiuraUtils.deviceSerialNumber(device),
                manufacturer = Manufacturer.MIURA,
                model = OnoMiuraUtils.deviceModel(device),
                isPaired = device.bondState == BluetoothBondState.STATE_PAIRED
            )

            return StateMachineResult(
                state,
                commands = listOf(TerminalActions.TerminalAvailable(terminal))
            )
        }

        return StateMachineResult(state)
    }

    private fun devicePaired(
        state: MiuraData,
        action: BluetoothActions.DevicePaired
    ): StateMachineResult<MiuraData> {

        // The event is ignored only when the device is neither a Miura device nor the terminal
        // currently being connected.
        if (!OnoMiuraUtils.isMiuraDevice(action.pairedDevice) && state.connectionData.connectingTerminal?.address != action.pairedDevice.address) {
            return ignoredAction(
                state,
                action,
                "Unexpected device paired"
            )
        }

        // The model is left UNKNOWN and the terminal marked PAIRED. Its availability is announced
        // through a delayed command, not directly.
        val terminal = Terminal(
            address = action.pairedDevice.address,
            serialNumber = OnoMiuraUtils.deviceSerialNumber(action.pairedDevice),
            manufacturer = Manufacturer.MIURA,
            model = TerminalModel.UNKNOWN,
            state = TerminalState.PAIRED,
            isPaired = action.pairedDevice.bondState == BluetoothBondState.STATE_PAIRED
        )

        return StateMachineResult(
            state,
            commands = listOf(MiuraCommands.DelaySetTerminalAvailable(terminal))
        )
    }

    private fun devicePairingFailed(
        state: MiuraData,
        action: BluetoothActions.DevicePairingFailed
    ): StateMachineResult<MiuraData> {

        // The same filter as for pairing applies: either a Miura device or the connecting terminal
        // is handled.
        if (!OnoMiuraUtils.isMiuraDevice(action.unpairedDevice) && state.connectionData.connectingTerminal?.address != action.unpairedDevice.address) {
            return ignoredAction(
                state,
                action,
                "Pairing failed for an unexpected device"
            )
        }

        // The failure is sent through the normal connection-failure handling, with the pairing
        // reason as the error message.
        val newAction = MiuraActions.TerminalConnectionFailed(
            errorMessage = action.reason,
            isStillPaired = false
        )

        return StateMachineResult(
            state,
            commands = listOf(newAction)
        )
    }

    private fun terminalInfo(state: MiuraData): TerminalInfo {

        val terminalVersions = UpdateUtils.getVersionsMap(
            state.connectionData.miuraOS,
            state.connectionData.miuraMPI,
            state.connectionData.accessory, emvConfigVersion = state.connectionData.pedConfig
        )

        val accessory = state.connectionData.accessory

        // The accessory model number is preferred, and the hardware capability is used only when
        // there is no accessory.
        val modelNumber: String? = accessory?.modelNumber ?: state.connectionData.deviceCapabilities?.let {
            terminalModel(it)
        }

        val terminalOSVersion =  terminalVersions["miuraOS"]
        val terminalMPIVersion = terminalVersions["miuraMPI"]

        val batteryData = state.connectionData.batteryStatus
        // A missing battery status or a charging status of 0 counts as not charging.
        val batteryIsCharging = (batteryData?.chargingStatus ?: 0) > 0
        val emvConfig = terminalVersions["emv.cfg"]

        return TerminalInfo(
            mposModelName = null,
            terminalModelName = modelNumber,
            terminalMPIVersion = terminalMPIVersion,
            terminalOSVersion = terminalOSVersion,
            isCharging = batteryIsCharging,
            batteryPercentage = batteryData?.batteryLevel,
            latestEmvConfig = terminalMPIVersion,
            terminalSerialNumber = null,
            latestConfig = emvConfig,
            extensionMap = terminalVersions,
            rawTerminalInfo = mapOf(
                "accessory" to accessory?.asMap(),
                "p2peStatus" to state.connectionData.p2peStatus?.asMap(),
                "connectionStatus" to state.connectionData.connectionStatus,
                "batteryStatus" to batteryData?.asMap(),
                "deviceCapabilities" to state.connectionData.deviceCapabilities?.map { it.asMap() }
            ),
            configRequiresUpdate = !OnoMiuraUtils.hasRequiredOnoEmvConfigVersion(
                terminalVersions["emv.cfg"]
            )
        )
    }

    fun getCapabilityValue(
        deviceCapabilities: List<OnoMiuraDeviceCapability>,
        capabilityName: String
    ): String? {
        // The name match ignores case, only the first match is used and its value is trimmed. No
        // match gives null.
        return deviceCapabilities.filter { capabilityName.equals(it.name, true) }
            .map { it.value?.trim() }
            .firstOrNull()
    }

    fun terminalModel(deviceCapabilities: List<OnoMiuraDeviceCapability>): String? {

        // No "Hardware" capability means no model. For example, "M010-X" yields "M010".
        val hardwareInfo = getCapabilityValue(deviceCapabilities, "Hardware")
            ?: return null

        // The model is the part before the first '-'; M006 hardware is reported as the Shuttle
        return hardwareInfo.split('-').firstOrNull()?.let { model ->
            model.takeIf {
                !it.equals("M006", ignoreCase = true)
            } ?: "SHUTTLE"
        }
    }

    private fun startTimeout(
        state: MiuraData,
        action: QueueActions.StartTimeout
    ): StateMachineResult<MiuraData> {

        // Only Miura commands are handled. Other queue timeouts leave the state unchanged with no
        // commands.
        when (val command = action.queueCommand) {
            is MiuraCommandType -> {

                // The cast relies on the command being a MiuraCommandType, which the branch above
                // has just checked.
                @Suppress("UNCHECKED_CAST")
                val commandTyped = action.actionReference as QueueCommand<IMiuraSDKService, MiuraCommandType>

                // The timeout is reported, and the timed-out command is removed from the queue.
                val actions = listOf(
                    MiuraActions.MiuraStartTimeout(command),
                    MiuraCommands.ClearMiuraCommand(commandTyped)
                )

                return StateMachineResult(state, actions)
            }
            else -> return StateMachineResult(state)
        }
    }
}
