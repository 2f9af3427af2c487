/*
 * Actions the command queue dispatches when a command times out while executing or before
 * starting, or is refused because another command holds the service.
 */
package com.melvavik.ono.common.queue

import com.melvavik.ono.common.store.Action

sealed class QueueActions {
    internal class ExecutionTimeout(
        val queueCommand: IQueueCommandType,
        val actionReference: QueueCommand<ISDKService, IQueueCommandType>
    ) : Action.LoggedOnDebugOnlyFullContent()

    /**
     * attemptedCommand is the refused type; currentCommand is the type at the queue head.
     */
    internal class ServiceBusy(
        val attemptedCommand: IQueueCommandType,
        val currentCommand: IQueueCommandType
    ) : Action.LoggedOnDebugOnlyFullContent()

    internal class StartTimeout(
        val queueCommand: IQueueCommandType,
        val actionReference: QueueCommand<ISDKService, IQueueCommandType>
    ) : Action.LoggedOnDebugOnlyFullContent()
}
