/*
 * Holds a timeline of timed tasks and logged events, and turns the tasks into durations in seconds
 * per category. summarizedTiming adds up task durations through the file-level name predicates,
 * derives processing time and application latency by subtraction, and leaves out categories that
 * come to exactly zero. getTimelineDebugInfo turns both lists into debug maps. withTasksEndedNow
 * returns a copy in which open tasks are closed at the logger clock, so their durations can be
 * summed.
 */
package com.melvavik.ono.common.modules.timing

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.timing.models.ActivityTask
import com.melvavik.ono.common.store.StoreData

data class ActivityTimeline (
    val tasks: List<ActivityTask>,
    val events: List<ActivityEvent>
        ) : StoreData {

    /**
     * Each category adds up all tasks whose name passes its predicate, so repeated tasks with one
     * name are summed together.
     */
    fun summarizedTiming(): Map<String,  Double> {

        val accessoryTime: Double = sumByNameFilter(tasks, accessoryTimeFilter)
        val remoteKeyInjectionTime: Double = sumByNameFilter(tasks, remoteKeyInjectionTimeFilter)
        val totalTransactionTime: Double = sumByNameFilter(tasks, totalTransactionTimeFilter)
        val authorisationTime: Double = sumByNameFilter(tasks, authorisationTimeFilter)
        val signatureUploadTime: Double = sumByNameFilter(tasks, signatureUploadTimeFilter)
        val finalizationTime: Double = sumByNameFilter(tasks, finalizationTimeFilter)

        val userInputTime: Double = sumByNameFilter(tasks, userInputTimeFilter)
        // When user input exceeds the transaction time, processing time is taken from the
        // processing tasks instead; in both cases the user input time is subtracted.
        val processingTime: Double = if (userInputTime > totalTransactionTime) {
            // The processing predicate also matches the user-input names, so subtracting removes
            // them again: transaction 5 s, user input 7 s, processing tasks 9 s gives 9 - 7 = 2 s.
            sumByNameFilter(tasks, processingTimeFilter) - userInputTime
        } else {
            totalTransactionTime - userInputTime
        }

        // Can go negative if the network steps take longer than processing. For example, 2.0 - 1.2
        // - 0.3 - 0.0 = 0.5 s.
        val applicationLatencyTime = processingTime - authorisationTime - finalizationTime - signatureUploadTime

        val resultsMap = mapOf(
            "accessoryTime" to accessoryTime,
            "remoteKeyInjectionTime" to remoteKeyInjectionTime,
            "userInputTime" to userInputTime,
            "processingTime" to processingTime,
            "transactionTime" to totalTransactionTime,
            "signatureUploadTime" to signatureUploadTime,
            "finalizationTime" to finalizationTime,
            "applicationLatencyTime" to applicationLatencyTime,
            "authorisationTime" to authorisationTime
        )
        // Only exact 0.0 is dropped, which covers every category with no matching task; negative
        // values stay in the map.
        return resultsMap.filter { it.value != 0.0 }
    }


    fun getTimelineDebugInfo(): Map<String, Any> {
        val taskData = tasks.map { it.toDebuggingDataMap() }
        val eventData = events.map { it.toDebuggingDataMap() }
        return mapOf("tasks" to taskData, "events" to eventData)
    }

    // Ends every task that has not ended yet at the current time.
    fun withTasksEndedNow(): ActivityTimeline {
        // A single timestamp is read once and used for every closed task, so they all end at the
        // same instant.
        val now = Logger.currentTimeMillis
        val timestampedTasks = this.tasks.map {
            if (it.endMillis == null) it.copy(endMillis = now) else it
        }
        return this.copy(tasks = timestampedTasks)
    }

    private fun sumByNameFilter(
            taskList: List<ActivityTask>,
            nameFilterPredicate: (ActivityTaskName) -> (Boolean)
        ): Double {

        val tasksInCategory = taskList.filter { nameFilterPredicate(it.taskName) }
        // Milliseconds become seconds here, so 1500 ms adds 1.5; an empty category folds to 0.0.
        return tasksInCategory.fold(0.0) { acc, activityTask ->
            acc + (activityTask.durationMillis().toDouble() / 1000)
        }
    }
}

/**
 * Shared by the user-input predicate and the processing predicate, which is what makes the
 * subtraction in processingTime cancel out.
 */
private val userInputTasks = setOf(
    ActivityTaskName.AWAITING_CARD,
    ActivityTaskName.AWAITING_PIN,
    ActivityTaskName.AWAITING_SIGNATURE,
    ActivityTaskName.AWAITING_TIP,
    ActivityTaskName.AWAITING_EMV_APP_SELECTION,
)
private val accessoryTimeFilter: (ActivityTaskName) -> Boolean = {
    it in setOf(
        ActivityTaskName.CONNECT_TERMINAL,
        ActivityTaskName.AWAITING_TERMINAL_CONNECTION,
        ActivityTaskName.UPDATE_TERMINAL,
        ActivityTaskName.GET_KCV,
        ActivityTaskName.CHECK_TERMINAL_AVAILABILITY,
    )
}
/**
 * Matches on the enum constant's name prefix, so any constant whose name starts with TERMINAL_RKI
 * is counted.
 */
private val remoteKeyInjectionTimeFilter: (ActivityTaskName) -> Boolean = { it.name.startsWith("TERMINAL_RKI") }
private val totalTransactionTimeFilter: (ActivityTaskName) -> Boolean = { it == ActivityTaskName.TRANSACTION }
private val authorisationTimeFilter: (ActivityTaskName) -> Boolean = { it == ActivityTaskName.AUTHORIZATION_REQUEST }
private val signatureUploadTimeFilter: (ActivityTaskName) -> Boolean = { it == ActivityTaskName.SUBMIT_SIGNATURE_REQUEST }
private val finalizationTimeFilter: (ActivityTaskName) -> Boolean = { it == ActivityTaskName.FINALIZING_REQUEST }
private val userInputTimeFilter: (ActivityTaskName) -> Boolean = { it in userInputTasks }
/**
 * Builds the combined set on each call; it is the user-input names plus the four processing steps.
 */
private val processingTimeFilter: (ActivityTaskName) -> Boolean = {
    it in userInputTasks + setOf(
        ActivityTaskName.AUTHORIZING,
        ActivityTaskName.ARPC_HANDLING,
        ActivityTaskName.FINALIZING,
        ActivityTaskName.POSTING_SIGNATURE,
    )
}
