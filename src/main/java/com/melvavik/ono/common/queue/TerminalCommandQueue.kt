/*
 * Serializes commands against one service through a list whose head is the command currently
 * running. The perform methods append a command and either run it at once or leave it waiting. The
 * clear methods drop the head and hand control to executeNextAction, which runs the next head.
 * Every change to the list happens inside a dispatchOnMain block. Timers are owned by each
 * QueueCommand: a waiting command holds a start timer, and the running head holds an execution
 * timer.
 */
package com.melvavik.ono.common.queue

import com.melvavik.ono.common.dispatchOnMain
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/***
 * A Queue mechanism that allows a caller to submit an action run on the main thread, to be executed
 * against a given service, under specific conditions:
 *
 * 1. Execute immediately if the queue is not busy, otherwise fail with [QueueActions.ServiceBusy]
 * (See [performActionOnServiceNow])
 *
 * 2. Only execute if this queue and the service are not busy (See [performActionOnServiceIfNotBusy])
 *
 * 3. Always add to the FIFO queue and only execute once at the front of the queue
 * (See [performActionOnServiceWhenReady])
 *
 * Commands are removed from the queue with [clearIfAction], [clearIfOneOfActions] or [clearSpecificAction],
 * after which the next command in the queue is executed (See [executeNextAction]).
 * Command timeouts are dispatched as [QueueActions] by [QueueCommand].
 */
internal class TerminalCommandQueue<SDKService : ISDKService, QueueCommandType : IQueueCommandType>(
    private val sdkService: SDKService,
    dispatch: (action: Action) -> Unit,
) : Dispatcher(dispatch) {
    /**
     * The list is replaced with a new one on each change rather than mutated, and it is reassigned
     * only inside dispatchOnMain blocks.
     */
    private var commandsQueue: List<QueueCommand<SDKService, QueueCommandType>> = listOf()
    val sdkServiceTag = sdkService.tag

    /**
     * Returns the service directly, bypassing the queue: no command is enqueued, checked or timed.
     */
    fun performNonBlockingActionOnService(): SDKService {
        return sdkService
    }

    /***
     * Executes the action immediately if no command is at the head of the queue,
     * otherwise dispatches [QueueActions.ServiceBusy]
     */
    fun performActionOnServiceNow(queueCommand: QueueCommand<SDKService, QueueCommandType>) {
        // The check and the enqueue share one block, so the command becomes head only when the
        // queue was empty; with one command already queued, currentCommand is that command's type
        // and nothing is added.
        dispatchOnMain {
            val currentCommand = if (commandsQueue.isNotEmpty()) {
                commandsQueue.first().commandType
            } else {
                commandsQueue = commandsQueue.plus(queueCommand)
                null
            }
            if (currentCommand == null) {
                Logger.d(
                    sdkService.tag,
                    "Service is available now, executing action of type: ${queueCommand.commandType}"
                )
                // Only the execution timer is started, because a command that is already at the
                // head never waits for a start.
                queueCommand.startExecutionTimeout()
                queueCommand.actionExecution(sdkService)
            } else {
                Logger.w(
                    sdkService.tag,
                    "Service was busy, failure to execute action of type: ${queueCommand.commandType}"
                )
                // The refused command is never enqueued, so it needs no later clearing.
                dispatch(QueueActions.ServiceBusy(queueCommand.commandType, currentCommand))
            }
        }
    }

    fun performActionOnServiceIfNotBusy(queueCommand: QueueCommand<SDKService, QueueCommandType>) {
        dispatchOnMain {
            // The command becomes head as in performActionOnServiceNow, but no execution timeout
            // is started, so it stays head until a clear call removes it.
            val currentCommand = commandsQueue.firstOrNull()?.commandType
            if (currentCommand == null) {
                commandsQueue = commandsQueue.plus(queueCommand)
                Logger.d(
                    sdkService.tag,
                    "Service was not busy, executing action of type: ${queueCommand.commandType}"
                )
                queueCommand.actionExecution(sdkService)
            } else {
                Logger.e(
                    sdkService.tag,
                    "Service was busy failure to execute action of type: ${queueCommand.commandType} " +
                            "currently busy with: $currentCommand and ${commandsQueue.size - 1} items in queue"
                )
                dispatch(QueueActions.ServiceBusy(queueCommand.commandType, currentCommand))
            }
        }
    }

    fun performActionOnServiceWhenReady(queueCommand: QueueCommand<SDKService, QueueCommandType>) {
        dispatchOnMain {
            // Read before the append, so null means the new command is now the sole head and runs
            // at once.
            val currentCommand = commandsQueue.firstOrNull()
            commandsQueue = commandsQueue.plus(queueCommand)
            Logger.d(sdkService.tag, "Adding action of type: ${queueCommand.commandType}, size now: ${commandsQueue.size}")
            if (currentCommand == null) {
                Logger.d(
                    sdkService.tag,
                    "Service was ready, executing action of type: ${queueCommand.commandType} immediately"
                )
                queueCommand.startExecutionTimeout()
                queueCommand.actionExecution(sdkService)
            } else {
                Logger.d(
                    sdkService.tag,
                    "Service not yet ready, queueing action of type: ${queueCommand.commandType}, " +
                            "currently busy action: ${currentCommand.commandType}"
                )
                // A waiting command gets only a start timer, and executeNextAction swaps it for an
                // execution timer when the command reaches the head. With A running and B and C
                // queued, clearing A starts B while C's start timer keeps running.
                queueCommand.startStartTimeout()
            }
        }
    }

    /***
     * Terminates all enqueued commands and empties the queue
     */
    fun clearAllEnqueuedCommands() {
        dispatchOnMain {
            Logger.d(
                sdkService.tag,
                "clearAllEnqueuedCommands: Clearing all ${commandsQueue.size} " +
                        "commands from the terminal command queue"
            )
            // Every command's timers are cancelled, so no timeout fires for a command no longer
            // queued; no next action starts because the queue ends empty.
            commandsQueue.forEach {
                it.terminateCommand()
            }
            commandsQueue = listOf()
        }
    }

    fun clearIfOneOfActions(actions: Set<QueueCommandType>) {
        dispatchOnMain {
            val currentCommand = commandsQueue.firstOrNull()
            // Only the head is tested; a matching type deeper in the queue is left in place.
            if (currentCommand != null && actions.contains(currentCommand.commandType)) {
                // Only the execution timer needs cancelling, since a head either never had a start
                // timer or had it cancelled by executeNextAction.
                currentCommand.executionFinished()
                commandsQueue = commandsQueue.drop(1)
                Logger.d(
                    sdkService.tag,
                    "clearIfAction: $actions. Removed action of type: ${currentCommand.commandType}. " +
                            "${commandsQueue.size} actions still in queue"
                )
                // Starts the new head in the same block that removed the old one.
                executeNextAction()
            } else {
                Logger.d(
                    sdkService.tag,
                    "clearIfAction: $actions ignored current commandType is: ${currentCommand?.commandType}"
                )
            }
        }
    }

    /**
     * Called only from the clear paths after the head was dropped, running inside their
     * dispatchOnMain block; on an empty queue it does nothing.
     */
    private fun executeNextAction() {
        val command = commandsQueue.firstOrNull()
        if (command != null) {
            // Cancels the start timer set when the command was queued, before the execution timer
            // is started.
            command.executionStarted()
            command.startExecutionTimeout()
            command.actionExecution(sdkService)
            Logger.d(
                sdkService.tag,
                "Action got to front of queue, executing action of type: ${command.commandType}"
            )
        }
    }

    /**
     * Delegates with a one-element set, so clearIfAction(X) removes the head only if its type is
     * X.
     */
    fun clearIfAction(actionType: QueueCommandType) = clearIfOneOfActions(setOf(actionType))

    fun clearSpecificAction(queueCommand: QueueCommand<SDKService, QueueCommandType>) {
        dispatchOnMain {
            // Matching uses QueueCommand equality rather than command type, so two commands of the
            // same type are told apart. An empty queue gives null, which falls to the else branch
            // and removes nothing.
            commandsQueue.firstOrNull().let {
                if (it == queueCommand) {
                    Logger.d(sdkService.tag, "clearSpecificAction: ${queueCommand.commandType} was head of queue")
                    queueCommand.executionFinished()
                    commandsQueue = commandsQueue.drop(1)
                    executeNextAction()
                } else {
                    // A waiting command removed from behind the head is terminated to cancel its
                    // start timer, and the running head continues untouched. If the command is
                    // absent, the sizes match and nothing is cancelled.
                    val sizeOfArrayOld = commandsQueue.size
                    commandsQueue = commandsQueue.filter { listItem ->
                        listItem != queueCommand
                    }
                    val itemRemoved = sizeOfArrayOld != commandsQueue.size
                    if (itemRemoved) {
                        queueCommand.terminateCommand()
                    }
                    Logger.d(
                        sdkService.tag,
                        "clearSpecificAction with type: ${queueCommand.commandType}, " +
                                "removed successfully: $itemRemoved. Action was not head of queue, and next action not started."
                    )
                }
            }
        }
    }

    /**
     * Reads the queue without dispatchOnMain and returns null when the queue is empty.
     */
    fun getCurrentlyBusyAction(): QueueCommandType? = commandsQueue.firstOrNull()?.commandType
}
