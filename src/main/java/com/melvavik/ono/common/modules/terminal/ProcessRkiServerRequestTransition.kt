/*
 * Forwards the terminal's RKI request data toward the server as the second step of key injection.
 * It returns stateData untouched and only emits commands, and makes no busy or state check, so it
 * runs whatever state the terminal is in.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Process the terminal's RKI request data for the server
 * State is left unchanged
 */
internal class ProcessRkiServerRequestTransition(
    private val stateData: TerminalStateData,
    private val action: TerminalActions.RkiServerRequest,
) : (Terminal) -> StateMachineResult<TerminalStateData> {
    /**
     * The command order closes the GET_DATA task opened by InitializeRemoteKeyInjectionTransition
     * before opening SERVER_REQUEST, which ProcessRkiServerResponseTransition later closes. The
     * rkiRequestData travels unchanged from the action into the ProcessRkiServerRequest command.
     */
    override fun invoke(currentTerminal: Terminal): StateMachineResult<TerminalStateData> =
        StateMachineResult(
            state = stateData,
            commands = listOf(
                ActivityTimelineActions.TaskEnded(taskName = ActivityTaskName.TERMINAL_RKI_GET_DATA),
                ActivityTimelineActions.TaskBegan(taskName = ActivityTaskName.TERMINAL_RKI_SERVER_REQUEST),
                TerminalStateMachine.segmentCommand(event = Events.TERMINAL_RKI_SERVER_REQUEST, terminal = currentTerminal),
                TerminalCommands.ProcessRkiServerRequest(
                    terminal = currentTerminal,
                    rkiRequestData = action.rkiRequestData,
                ),
                TerminalActions.ConnectingMessageUpdated(Messages.Terminal.RKI.RKI_SERVER_REQUEST),
            ),
        )
}
