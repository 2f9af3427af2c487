package com.melvavik.ono.common.queue

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher
import com.melvavik.ono.common.timer.ITimerJob

/**
 * Wraps one action on a service with two timers: a start timeout while it waits in the queue and
 * an execution timeout once it runs.
 */
internal class QueueCommand<SDKService : ISDKService, QueueCommandType : IQueueCommandType>(
    dispatch: (action: Action) -> Unit,
    private val sdkServiceTag: String,
    val commandType: QueueCommandType,
    val actionExecution: (sdkService: SDKService) -> Unit,
    val executionTimeoutMillis: Long? = 15000L,
    val startTimeoutMillis: Long = 10000L
) : Dispatcher(dispatch) {
    private var executionJob: ITimerJob? = null
    private var startJob: ITimerJob? = null

    /***
     * Once the command has started executing it must also be stopped by either an internal
     * decision or after [executionTimeoutMillis] to avoid zombie services.
     * The command itself is passed as the reference in order to have the same reference between calls
     */
    fun startExecutionTimeout() {
        if (executionTimeoutMillis != null) {
            executionJob = OnoSDK.timerFactory().startTimer(executionTimeoutMillis) {
                Logger.e(
                    sdkServiceTag,
                    "dispatching ExecutionTimeout: command=$commandType, " +
                            "executionTimeoutMillis=$executionTimeoutMillis"
                )
                // The unchecked cast widens the generic types so the action can hold this exact
                // instance, which receivers compare across calls.
                dispatch(
                    QueueActions.ExecutionTimeout(
                        commandType,
                        this as QueueCommand<ISDKService, IQueueCommandType>
                    )
                )
            }
        }
    }

    /***
     * To easily identify command timeouts after execution, the command itself is passed as the reference
     * in order to have the same reference between calls
     */
    fun startStartTimeout() {
        startJob = OnoSDK.timerFactory().startTimer(startTimeoutMillis) {
            Logger.e(
                sdkServiceTag,
                "dispatching StartTimeout: command=$commandType, startTimeoutMillis=$startTimeoutMillis"
            )
            dispatch(
                QueueActions.StartTimeout(
                    commandType,
                    this as QueueCommand<ISDKService, IQueueCommandType>
                )
            )
        }
    }

    fun executionStarted() {
        // startJob stays null when the command ran without waiting in the queue, so nothing is
        // cancelled then.
        startJob?.cancel()
        Logger.d(sdkServiceTag, "$commandType Command Execution Started, Cancelling the start timeout")
    }

    /***
     * When a command has finished execution we cancel the running execution timeout
     */
    fun executionFinished() {
        executionJob?.cancel()
        Logger.d(sdkServiceTag, "$commandType Command Execution Finished, Cancelling the execution timeout")
    }

    /**
     * Cancels both timers, so neither timeout fires for a command that was dropped, whether it was
     * running or still waiting.
     */
    fun terminateCommand() {
        startJob?.cancel()
        executionJob?.cancel()
        Logger.d(sdkServiceTag, "$commandType Command Terminated, Cancelling all command timeouts")
    }
}
