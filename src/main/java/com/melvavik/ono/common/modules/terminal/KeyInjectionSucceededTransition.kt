/*
 * Applies a successful key injection: the terminal becomes CONNECTED, or stays UPDATING, and the
 * START_KEY_INJECTION task opened by ProcessRkiServerResponseTransition is closed. No busy or
 * disconnection check runs, so the result is built unconditionally.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.modules.logging.LoggingCommands
import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Key injection succeeded
 * -> (CONNECTED), or UPDATING if the terminal is updating
 */
internal class KeyInjectionSucceededTransition(
    private val stateData: TerminalStateData,
) : (Terminal) -> StateMachineResult<TerminalStateData> {
    /**
     * The analytics event is built from stateData.currentTerminal, while the state copy and
     * RkiSuccessful use the passed-in terminal, so the two can describe different snapshots. The
     * final command uploads the current bill id log at INFO level once the success has been
     * recorded.
     */
    override fun invoke(currentTerminal: Terminal): StateMachineResult<TerminalStateData> =
        StateMachineResult(
            state = stateData.copy(
                currentTerminal = currentTerminal.copy(
                    state = if (currentTerminal.state == TerminalState.UPDATING) TerminalState.UPDATING else TerminalState.CONNECTED
                )
            ),
            commands = listOf(
                ActivityTimelineActions.TaskEnded(taskName = ActivityTaskName.TERMINAL_RKI_START_KEY_INJECTION),
                TerminalStateMachine.segmentCommand(event = Events.TERMINAL_RKI_KEY_INJECTION_SUCCESSFUL, terminal = stateData.currentTerminal),
                TerminalCommands.RkiSuccessful(terminal = currentTerminal),
                TerminalActions.ConnectingMessageUpdated(message = Messages.Terminal.RKI.KEY_INJECTION_SUCCESSFUL),
                LoggingCommands.UploadCurrentBillIdLog(logLevel = LogLevel.INFO)
            ),
        )
}
