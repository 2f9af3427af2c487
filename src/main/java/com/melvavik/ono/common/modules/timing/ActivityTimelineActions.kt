/*
 * Declares the store actions for the timing module: start and end of named tasks, recorded events,
 * clearing all timing, and saving, fetching or removing transaction debug data. The timestamp
 * defaults read Logger.currentTimeMillis when the action object is created. Each action passes a
 * short label to its log base class: the task name, the event title, or the transaction id and
 * serial number. ClearAllActivityTiming is the only one logged with full content.
 */
package com.melvavik.ono.common.modules.timing

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.store.Action

sealed class ActivityTimelineActions : Action.Group() {

	/**
	 * With the default, the start time is the moment the action is built, not the moment it is
	 * handled.
	 */
	data class TaskBegan(
		val taskName: ActivityTaskName,
		val startTimeMillis: Long = Logger.currentTimeMillis
	) : Action.LoggedOnDebugOnlyContentOmitted(taskName.name)

	data class StepTaskBegan(
		val taskName: ActivityTaskName,
		val startTimeMillis: Long = Logger.currentTimeMillis
	) : Action.LoggedOnDebugOnlyContentOmitted(taskName.name)

	data class TaskEnded(
		val taskName: ActivityTaskName,
		val finishTimeMillis: Long = Logger.currentTimeMillis
	) : Action.LoggedOnDebugOnlyContentOmitted(taskName.name)

	data class ClearAllActivityTiming(val message: String) : Action.FullContentOnLog()

	data class EventOccurred(val event: ActivityEvent) : Action.LoggedOnDebugOnlyContentOmitted(event.title)

	/**
	 * Both arguments can be null; string templates then put the text "null" into the log label.
	 */
	data class SaveTransactionDebugData(val transaction: ATransaction?, val terminal: Terminal?) :
			Action.LoggedOnDebugOnlyContentOmitted("${transaction?.clientTransactionId}, S/N=${terminal?.serialNumber}")

	/**
	 * The transaction is required here, so only the terminal part of the label can read "null".
	 */
	data class GetCompletedTransactionDebugData(val transaction: ATransaction, val terminal: Terminal?) :
			Action.LoggedOnDebugOnlyContentOmitted("${transaction.clientTransactionId}, S/N=${terminal?.serialNumber}")

	data class RemoveTransactionDebugData(val identifier: String) :
			Action.LoggedOnDebugOnlyContentOmitted(identifier)
}
