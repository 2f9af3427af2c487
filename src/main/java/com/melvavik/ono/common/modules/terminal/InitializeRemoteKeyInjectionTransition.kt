/*
 * Starts remote key injection by choosing one of three outcomes from the terminal snapshot. A busy
 * terminal gets a failed-init analytics event and a busy error, with state unchanged. A model with
 * RKI disabled only gets its status message replaced and a not-supported event. Otherwise the
 * terminal is marked busy, and the GET_DATA timeline task opens alongside the GetRkiData command.
 * That command is the first step of the chain continued by ProcessRkiServerRequestTransition.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Initiate RKI process
 */
internal class InitializeRemoteKeyInjectionTransition(
    private val stateData: TerminalStateData,
) : (Terminal) -> StateMachineResult<TerminalStateData> {
    override fun invoke(currentTerminal: Terminal): StateMachineResult<TerminalStateData> =
        if (currentTerminal.isBusy()) {
            // The same busy message is built twice, once as analytics metadata and once for the
            // busy error action.
            StateMachineResult(
                state = stateData,
                commands = listOf(
                    TerminalStateMachine.segmentCommand(
                        event = Events.TERMINAL_RKI_INIT_FAILED,
                        terminal = currentTerminal,
                        metadata = Messages.Terminal.RKI.TERMINAL_IS_BUSY(currentTerminal)
                    ),
                    TerminalActions.TerminalBusyError(Messages.Terminal.RKI.TERMINAL_IS_BUSY(currentTerminal)),
                ),
            )
        } else if (currentTerminal.model.rkiDisabled) {
            // Only statusMessage changes here, so the terminal keeps whatever state it had and no
            // RKI command is issued.
            StateMachineResult(
                state = stateData.copy(
                    currentTerminal = currentTerminal.copy(
                        statusMessage = Messages.Terminal.RKI.RKI_DISABLED_OR_UNSUPPORTED,
                    ),
                ),
                commands = listOf(
                    TerminalStateMachine.segmentCommand(
                        event = Events.TERMINAL_RKI_NOT_SUPPORTED,
                        terminal = currentTerminal
                    ),
                ),
            )
        } else {
            // These copies start from the passed-in terminal rather than
            // stateData.currentTerminal, so the argument's fields replace the stored terminal.
            StateMachineResult(
                state = stateData.copy(
                    currentTerminal = currentTerminal.copy(
                        // A terminal that is updating stays in UPDATING
                        state = if (currentTerminal.state == TerminalState.UPDATING) TerminalState.UPDATING else TerminalState.BUSY
                    ),
                ),
                commands = listOf(
                    ActivityTimelineActions.TaskBegan(taskName = ActivityTaskName.TERMINAL_RKI_GET_DATA),
                    TerminalStateMachine.segmentCommand(event = Events.TERMINAL_RKI_GET_DATA, terminal = currentTerminal),
                    TerminalCommands.GetRkiData(terminal = currentTerminal),
                    TerminalActions.ConnectingMessageUpdated(message = Messages.Terminal.RKI.RKI_INITIALIZING),
                ),
            )
        }
}
