/*
 * Handles the server's RKI response, the third step of key injection. It checks that the terminal
 * is still connected and is the one the response was meant for, then hands the response data to
 * it. No branch changes state. Failures are reported as RkiFailed actions carrying an RKIError.
 * Success moves the timeline from SERVER_REQUEST to START_KEY_INJECTION, which
 * KeyInjectionSucceededTransition later closes.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.models.RKIError
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Process the RKI server response to be sent to the terminal
 */
internal class ProcessRkiServerResponseTransition(
    private val stateData: TerminalStateData,
    private val action: TerminalActions.RkiServerResponse
) : (Terminal) -> StateMachineResult<TerminalStateData> {
    override fun invoke(currentTerminal: Terminal): StateMachineResult<TerminalStateData> =
        when {
            // when tests its branches top-down, so a disconnected terminal fails here even if its
            // serial number also differs from the action's terminal.
            currentTerminal.state == TerminalState.DISCONNECTED -> {
                StateMachineResult(
                    state = stateData,
                    commands = listOf(
                        TerminalActions.RkiFailed(RKIError.TerminalDisconnected()),
                    ),
                )
            }
            // The comparison is between the live terminal and the terminal carried in the action.
            // The message names the action's terminal as the actual one and the live terminal as
            // the expected one.
            currentTerminal.serialNumber != action.terminal.serialNumber -> {
                val errorMessage = Messages.Terminal.RKI.CONNECTED_DIFFERENT_TERMINAL(
                    actualTerminal = action.terminal,
                    expectedTerminal = currentTerminal
                )

                StateMachineResult(
                    state = stateData,
                    commands = listOf(
                        TerminalActions.RkiFailed(
                            RKIError.DifferentTerminalExpected(
                                userDescription = -errorMessage
                            )
                        ),
                    ),
                )
            }
            else -> {
                // Reaching here guarantees matching serial numbers, so the commands use
                // action.terminal, the terminal the response was produced for, rather than the
                // live snapshot.
                StateMachineResult(
                    state = stateData,
                    commands = listOf(
                        ActivityTimelineActions.TaskEnded(taskName = ActivityTaskName.TERMINAL_RKI_SERVER_REQUEST),
                        ActivityTimelineActions.TaskBegan(taskName = ActivityTaskName.TERMINAL_RKI_START_KEY_INJECTION),
                        TerminalStateMachine.segmentCommand(
                            event = Events.TERMINAL_RKI_START_KEY_INJECTION,
                            terminal = action.terminal
                        ),
                        TerminalCommands.ProcessRkiServerResponse(
                            terminal = action.terminal,
                            rkiResponseData = action.rkiResponseData,
                        ),
                        TerminalActions.ConnectingMessageUpdated(Messages.Terminal.RKI.INJECTING_KEYS),
                    ),
                )
            }
        }
}
