/*
 * Finishes the connection sequence after the software info reply. It publishes the new terminal
 * info, restarts status checks, and either reports the terminal connected or starts RKI. The
 * connection status becomes CONNECTED on the state held in updatedState, while the P2PE readiness
 * check reads the separately passed state.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.store.StateMachineResult
import kotlin.jvm.internal.Ref

internal class TerminalSoftwareInfoFunction(
    private val updatedTerminalInfo: TerminalInfo,
    private val state: MiuraStateMachine.MiuraData,
    private val updatedState: Ref.ObjectRef<MiuraStateMachine.MiuraData>
) : Function0<StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke() =
        StateMachineResult(
            commands = listOf(
                TerminalActions.TerminalInfoUpdated(
                    updatedTerminalInfo
                ),
                MiuraActions.RestartTerminalStatusChecks(),
                if (updatedTerminalInfo.forceUpgradeCheck) {
                    // A forced upgrade check reports connected without looking at the P2PE status.
                    TerminalActions.TerminalConnected()
                } else {
                    // Otherwise, a null or not-ready P2PE status leads to InitiateRki.
                    if (state.connectionData.p2peStatus?.isReadyForTransacting() == true) {
                        TerminalActions.TerminalConnected()
                    } else {
                        TerminalActions.InitiateRki()
                    }
                }
            ),
            state = updatedState.element.copy(
                // the second connection field is cleared along with the status change
                connectionData = updatedState.element.connectionData.copy(
                    MiuraConnectionStatus.CONNECTED,
                    null
                )
            )
        )
}
