package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.models.OnoMiuraAccessory
import com.melvavik.ono.common.miura.models.OnoMiuraBatteryStatus
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraP2PEStatus
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.queue.QueueActions
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult

class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    private fun executionTimeout(
        state: MiuraData,
        action: QueueActions.ExecutionTimeout
    ): StateMachineResult<MiuraData> {
        // Only Miura commands are handled here. The timeout is reported, and the same queue
        // command is passed on to be cleared.
        return if (action.queueCommand is MiuraCommandType) {
            StateMachineResult(
                state,
                listOf(
                    MiuraActions.MiuraExecutionTimeout(action.queueCommand as MiuraCommandType),
                    MiuraCommands.ClearMiuraCommand(
                        action.actionReference as QueueCommand<IMiuraSDKService, MiuraCommandType>
                    )
                )
            )
        } else {
            // Commands that are not Miura commands produce no actions and leave the state
            // unchanged.
            StateMachineResult(state)
        }
    }

    private fun serviceBusy(
        state: MiuraData,
        action: QueueActions.ServiceBusy
    ): StateMachineResult<MiuraData> {
        // Either command being a Miura command is enough to report the busy service with both
        // commands.
        return if (action.attemptedCommand is MiuraCommandType || action.currentCommand is MiuraCommandType) {
            StateMachineResult(
                state,
                listOf(
                    MiuraActions.MiuraServiceBusy(
                        action.attemptedCommand as MiuraCommandType,
                        action.currentCommand as MiuraCommandType
                    )
                )
            )
        } else {
            StateMachineResult(state)
        }
    }

    private fun pinTimeout(
        state: MiuraData,
        action: TransactionActions.MaybePinEntryTimeout
    ): StateMachineResult<MiuraData> {
        return action.terminal.givenIsMiuraTerminal(state) { 
            MiuraPinTimeout(state, action)
        }
    }

    // Runs the function only for a Miura terminal; otherwise the state is left unchanged.
    private fun Terminal?.givenIsMiuraTerminal(
        state: MiuraData,
        function: (Terminal) -> StateMachineResult<MiuraData>?
    ): StateMachineResult<MiuraData> {
        var result: StateMachineResult<MiuraData>? = null
        if (this != null && this.manufacturer == Manufacturer.MIURA) {
            result = function(this)
        }
        // A function that returns null also falls back to the unchanged state, the same as a null
        // or non-Miura terminal.
        return result ?: StateMachineResult(state)
    }

    private fun MiuraData.givenNonNullTransactionData(
        action: Action,
        onNullIgnoreMessage: String,
        transactionDataFunction: (transactionData: TransactionData) -> StateMachineResult<MiuraData>
    ): StateMachineResult<MiuraData> {
        // With no transaction data, the function is not run and the action is ignored with the
        // given message.
        return transactionData
            ?.let { transactionDataFunction(it) }
            ?: ignoredAction(state = this, action = action, ignoreReason = onNullIgnoreMessage)
    }

    private fun MiuraData.givenConnectionState(
        expectedState: MiuraConnectionStatus,
        action: Action,
        function: () -> StateMachineResult<MiuraData>
    ): StateMachineResult<MiuraData> {
        // A null connection status never equals the expected status, so the action is ignored. The
        // ignore message records both the current and expected statuses.
        return if (connectionData.connectionStatus == expectedState) function() else ignoredAction(
            state = this,
            action = action,
            ignoreReason = OnoMiuraStatusMessages.connectingMessageIgnored(
                action,
                connectionData.connectionStatus,
                expectedState
            )
        )
    }

    // The terminal info update is complete once PED config, MPI and OS have all been received.
    private fun MiuraData.didCompleteTerminalInfoUpdate() = when {
        // When no terminal info update is in progress there is nothing to wait for, so the update
        // counts as complete.
        !updatingTerminalInfo -> true
        else -> listOf(
            connectionData.pedConfig,
            connectionData.miuraMPI,
            connectionData.miuraOS
        ).count { it == null } == 0
    }

    /**
     * Every field starts as null except connectingRetries, which starts at 3.
     */
    data class ConnectionData(
        val connectionStatus: MiuraConnectionStatus? = null,
        val connectingTerminal: Terminal? = null,
        val connectingRetries: Int = 3,
        val miuraOS: OnoMiuraOS? = null,
        val miuraMPI: OnoMiuraMPI? = null,
        val p2peStatus: OnoMiuraP2PEStatus? = null,
        val pedConfig: Map<String, String>? = null,
        val accessory: OnoMiuraAccessory? = null,
        val batteryStatus: OnoMiuraBatteryStatus? = null,
        val bluetoothInfo: Map<String, String>? = null,
        val deviceCapabilities: List<OnoMiuraDeviceCapability>? = null,
        val bluetoothDeviceConnected: Boolean? = null,
        val statusUpdateChecks: Int? = null
    )

    /**
     * Both abort flags default to false.
     */
    data class AbortMode(
        val isAbortForNewTransaction: Boolean = false,
        val isAbortTipping: Boolean = false
    )

}
