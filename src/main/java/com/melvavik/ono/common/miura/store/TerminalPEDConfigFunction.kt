/*
 * Handles the PED config step of connection by requesting battery status info and moving the
 * connection status to GET_BATTERY_STATUS.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.store.StateMachineResult
import kotlin.jvm.internal.Ref

internal class TerminalPEDConfigFunction(
    private val updatedState: Ref.ObjectRef<MiuraStateMachine.MiuraData>
) : Function0<StateMachineResult<MiuraStateMachine.MiuraData>> {
    /**
     * The state comes from the Ref's element at the moment invoke runs, so whatever the caller
     * last stored there is what gets updated.
     */
    override fun invoke() =
        StateMachineResult(
            commands = listOf(
                TerminalActions.ConnectingMessageUpdated("Checking Battery status"),
                MiuraCommands.GetBatteryStatusInfo()
            ),
            state = updatedState.element.updateConnectionState(MiuraConnectionStatus.GET_BATTERY_STATUS)
        )
}
