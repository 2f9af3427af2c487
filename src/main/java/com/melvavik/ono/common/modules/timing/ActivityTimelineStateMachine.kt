/*
 * Folds timing actions into an ActivityTimeline made of tasks and events, and turns debug-data
 * requests into commands. consumeAction casts the store data and sends each recognized action to a
 * private extension that returns a new copy of the state. Any other action returns the state
 * unchanged. A task counts as open while its endMillis is null. markTaskAsFinished closes every
 * task that matches a predicate at one given time, and task end, step start and transaction
 * completion or cancellation all use it. The debug-data actions keep the state as it is and emit
 * commands that carry the timeline and summarizedTiming().
 */
package com.melvavik.ono.common.modules.timing

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.core.CoreActions.PushTransactionCompleteData
import com.melvavik.ono.common.modules.persist.PersistenceCommands.RemoveDebugData
import com.melvavik.ono.common.modules.persist.PersistenceCommands.SaveDebugData
import com.melvavik.ono.common.modules.terminal.TerminalCommands.TransactionRequestCancelled
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.ClearAllActivityTiming
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.EventOccurred
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.GetCompletedTransactionDebugData
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.RemoveTransactionDebugData
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.SaveTransactionDebugData
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.StepTaskBegan
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.TaskBegan
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions.TaskEnded
import com.melvavik.ono.common.modules.timing.models.ActivityTask
import com.melvavik.ono.common.modules.transaction.TransactionCommands.TransactionCompleted
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreData

object ActivityTimelineStateMachine :
    StateMachine<ActivityTimeline> {

    override fun consumeAction(
        storeData: StoreData,
        action: Action
    ): StateMachineResult<ActivityTimeline> {
        val timelineState = castStoreData(storeData)

        return when {
            action is TaskBegan -> timelineState.taskStarted(action)
            action is TaskEnded -> timelineState.taskFinished(action)
            action is StepTaskBegan -> timelineState.stepTaskStarted(action)
            // Completion and cancellation both close every open task at the current Logger time,
            // whatever each task's name or kind.
            action is TransactionCompleted || action is TransactionRequestCancelled -> timelineState.finishAllUnfinishedTasks()
            action is EventOccurred -> timelineState.eventOccurred(action)
            action is ClearAllActivityTiming -> timelineState.clearAllActivityTiming()
            action is SaveTransactionDebugData -> timelineState.saveTransactionDebugData(action)
            action is RemoveTransactionDebugData -> timelineState.removeTransactionDebugData(action)
            // Emits two follow-up actions in this order: a save of the debug data and a push of
            // completion data.
            action is GetCompletedTransactionDebugData -> timelineState.returnActivityTimings(action)
            else -> StateMachineResult(timelineState)
        }
    }

    /**
     * Starts with no tasks and no events, and clearAllActivityTiming returns to this same shape.
     */
    override val initialState: ActivityTimeline = ActivityTimeline(listOf(), listOf())
    override val name = "ActivityTimeline"

    // A new step task ends every still running step task before it is added.
    private fun ActivityTimeline.stepTaskStarted(
        action: StepTaskBegan
    ): StateMachineResult<ActivityTimeline> {
        // If a task with this name is still open, the action is dropped entirely: no step is
        // closed and nothing is added.
        val hasUnfinishedTaskWithSameName = this.tasks.any {
            it.taskName == action.taskName && it.endMillis == null
        }
        val newTasks =
            if (hasUnfinishedTaskWithSameName) this.tasks else {
                // Only tasks flagged endOnNewTaskBeginning are closed, so tasks from a plain
                // TaskBegan stay open. For example, with step "A" open from 100, step "B" arriving
                // at 250 sets A's endMillis to 250 and then appends B as open from 250.
                markTaskAsFinished(action.startTimeMillis) {
                    it.endOnNewTaskBeginning && it.endMillis == null
                }.state.tasks + ActivityTask(
                    taskName = action.taskName,
                    startMillis = action.startTimeMillis,
                    endMillis = null,
                    endOnNewTaskBeginning = true
                )
            }

        return StateMachineResult(
            this.copy(tasks = newTasks)
        )
    }

    private fun ActivityTimeline.eventOccurred(action: EventOccurred): StateMachineResult<ActivityTimeline> =
        StateMachineResult(
            this.copy(
                events = events + action.event
            )
        )

    private fun ActivityTimeline.clearAllActivityTiming(): StateMachineResult<ActivityTimeline> =
        StateMachineResult(
            this.copy(
                tasks = listOf(),
                events = listOf()
            )
        )

    /**
     * The pushed data uses withTasksEndedNow(), while the stored state keeps its open tasks
     * unchanged.
     */
    private fun ActivityTimeline.returnActivityTimings(action: GetCompletedTransactionDebugData): StateMachineResult<ActivityTimeline> =
        StateMachineResult(
            this,
            listOf(
                SaveTransactionDebugData(
                    action.transaction,
                    action.terminal
                ),
                PushTransactionCompleteData(
                    action.transaction,
                    action.terminal,
                    this.withTasksEndedNow(),
                    summarizedTiming()
                )
            )
        )

    /**
     * Saves the timeline as it is, open tasks included. The clientTransactionId is null when the
     * action's transaction is null.
     */
    private fun ActivityTimeline.saveTransactionDebugData(action: SaveTransactionDebugData): StateMachineResult<ActivityTimeline> =
        StateMachineResult(
            this,
            listOf(
                SaveDebugData(
                    clientTransactionId = action.transaction?.clientTransactionId,
                    transaction = action.transaction,
                    terminal = action.terminal,
                    activityTimeline = this,
                    summarizedTiming = summarizedTiming()
                )
            )
        )


    private fun ActivityTimeline.removeTransactionDebugData(action: RemoveTransactionDebugData): StateMachineResult<ActivityTimeline> =
        StateMachineResult(
            this,
            listOf(RemoveDebugData(action.identifier))
        )

    private fun ActivityTimeline.taskStarted(action: TaskBegan): StateMachineResult<ActivityTimeline> {
        // A repeated start for a name that is still open is ignored, so the first start time is
        // kept. Once that task has closed, the same name can start again as a separate entry.
        val hasUnfinishedTaskWithSameName = this.tasks.any {
            it.taskName == action.taskName && it.endMillis == null
        }
        val newTasks =
            if (hasUnfinishedTaskWithSameName) this.tasks else this.tasks + ActivityTask(
                taskName = action.taskName,
                startMillis = action.startTimeMillis,
                endMillis = null
            )
        return StateMachineResult(
            this.copy(
                tasks = newTasks
            )
        )
    }

    /**
     * Closes every open task with this name, not just one. Tasks that are already closed keep
     * their end time.
     */
    private fun ActivityTimeline.taskFinished(action: TaskEnded): StateMachineResult<ActivityTimeline> =
        markTaskAsFinished(action.finishTimeMillis){
            it.taskName == action.taskName && it.endMillis == null
        }

    private fun ActivityTimeline.finishAllUnfinishedTasks(): StateMachineResult<ActivityTimeline> =
        markTaskAsFinished(Logger.currentTimeMillis){
            it.endMillis == null
        }

    private fun ActivityTimeline.markTaskAsFinished(
        finishingTime: Long,
        filter: (ActivityTask) -> Boolean
    ): StateMachineResult<ActivityTimeline> {
        // map keeps the order and count of tasks, so finishing never removes or reorders entries.
        val newTasks = this.tasks.map {
            if(filter.invoke(it))
                it.copy(endMillis = finishingTime)
            else
                it
        }
        return StateMachineResult(
            this.copy(
                tasks = newTasks
            )
        )
    }
}
