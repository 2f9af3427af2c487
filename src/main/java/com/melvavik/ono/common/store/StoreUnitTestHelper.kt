package com.melvavik.ono.common.store

import com.melvavik.ono.common.modules.segment.SegmentCommands
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.TransactionStateData
import com.melvavik.ono.common.modules.transaction.TransactionStateMachine
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.Transaction
import kotlin.reflect.KClass

/**
 * A collection of helper functions for querying and asserting on the [Store]'s state history.
 */
object StoreUnitTestHelper {

    // --- Basic History and Counting ---

    /**
     * Returns `true` if an Action of the specified class was dispatched at least once.
     *
     * @param actionKClass The [KClass] of the Action to check for.
     */
    fun Store.actionWasDispatched(actionKClass: KClass<out Action>): Boolean {
        return countOfAction(actionKClass) > 0
    }

    /**
     * Returns the number of times an Action of the specified class was dispatched to the Store.
     *
     * @param actionKClass The [KClass] of the Action to count.
     */
    fun Store.countOfAction(actionKClass: KClass<out Action>): Int {
        return stateHistory.filter { actionKClass.isInstance(it.action) }.size
    }

    /**
     * Returns the index of the last occurrence of a specific Action type in the state history.
     *
     * @param actionKClass The [KClass] of the Action to find.
     * @return The index of the last occurrence, or null if the Action was never dispatched.
     */
    fun Store.indexOfLastAction(actionKClass: KClass<out Action>): Int? {
        var index: Int? = null
        // Each match overwrites index, so the final value is the last match, or null when nothing
        // matched.
        stateHistory.forEachIndexed { i, event ->
            if (actionKClass.isInstance(event.action)) {
                index = i
            }
        }
        return index
    }

    /**
     * Counts the number of times a specific instance of an Action was dispatched.
     *
     * This is useful when data classes with the same type but different properties are dispatched.
     *
     * @param action The exact Action instance to count.
     */
    fun Store.countOfExactAction(action: Action): Int {
        // Uses ==, so data-class actions count as equal when all their properties match, not only
        // when they are the same instance.
        return stateHistory.filter { action == it.action }.size
    }

    /**
     * Pre-loads the Store with a specific state for the given StateMachines.
     *
     * @param machinePairData A vararg of Pairs, where the first is the StateMachine's name and the second is the [StoreData] object.
     */
    @Throws(Exception::class)
    fun Store.setCurrentStateForStateMachine(vararg machinePairData: Pair<String, StoreData>) {
        // Pairs are applied in the order given.
        machinePairData.forEach { setStateForMachineWhenDebuggingOnly(it.first, it.second) }
    }

    // --- Action History Retrieval ---

    /**
     * Returns a list of the classes of every Action that has been dispatched to this Store, in order.
     */
    fun Store.actionClassHistory(): List<KClass<out Action>> {
        return stateHistory.map { it.action::class }
    }

    /**
     * Returns a list of every Action that has been dispatched to this Store, in order.
     */
    fun Store.actionHistory(): List<Action> {
        return stateHistory.map { it.action }
    }

    /**
     * Returns a list of Pairs, where each Pair contains the dispatcher name and the dispatched Action.
     *
     * This is useful for debugging which dispatcher sent a specific Action.
     */
    fun Store.actionDispatchHistory(): List<Pair<String, Action>> {
        return stateHistory.map { Pair(it.dispatcherName, it.action) }
    }

    /**
     * Filters the action history for a specific Action type and returns them as a list of that type.
     *
     * @param actionKClass The [KClass] of the Action to find.
     */
    fun <K: Action> Store.listActionsOfType(actionKClass: KClass<K>): List<K> {
        return stateHistory
            .filter { actionKClass.isInstance(it.action) }
            .map { it.action as K }
    }

    /**
     * Returns the first Action of a specific type from the history, or null if not found.
     *
     * @param actionKClass The [KClass] of the Action to find.
     */
    fun <K: Action> Store.firstActionOfType(actionKClass: KClass<K>): K? {
        return stateHistory
            .filter { actionKClass.isInstance(it.action) }
            .map { it.action as K }
            .firstOrNull()
    }

    /**
     * Filters the history for Actions of a specific type. (Equivalent to `listActionsOfType`).
     *
     * @param actionKClass The [KClass] of the Action to filter by.
     */
    fun <K : Action> Store.filterActionOfType(actionKClass: KClass<K>): List<K> {
        return stateHistory
            .filter { actionKClass.isInstance(it.action) }
            .map { it.action as K }
    }

    /**
     * Returns the most recently dispatched Action of a specific type, or null if not found.
     *
     * @param actionKClass The [KClass] of the Action to find.
     */
    fun <K : Action> Store.lastActionOfType(actionKClass: KClass<K>): K? {
        return stateHistory
            .filter { actionKClass.isInstance(it.action) }
            .map { it.action as K }
            .lastOrNull()
    }

    /**
     * Asserts that the given Action classes occur consecutively and in order within the history.
     *
     * The history is first reduced to the Actions whose enclosing class matches the enclosing class
     * of one of the expected Actions; the expected names must then appear as a contiguous run
     * in that reduced history.
     *
     * @throws AssertionError if the expected sequence is not found.
     */
    fun Store.assetActionsOccurredInOrder(orderedActions: List<KClass<out Action>>): Boolean {
        // Reduces each expected class to its first PascalCase segment, e.g.
        // "TransactionCommands.TransactionCompleted" gives "TransactionCommands", so actions from
        // other enclosing classes drop out of the compared history.
        val evaluateEnclosingNames = orderedActions
            .map { readableActionNameFrom(it.qualifiedName ?: "_0")}
            .map { it.split(".").first() }
            .toSet()
        val actualFilteredHistory = actionHistory().filter { evaluateEnclosingNames.contains(it.enclosingClassName) }
        // The "_0", "_1" and "_2" fallbacks cover a null qualifiedName and survive
        // readableActionNameFrom, because '_' equals its own uppercase.
        val actual = actualFilteredHistory.joinToString { readableActionNameFrom(it::class.qualifiedName ?: "_2") }
        val expected = orderedActions.joinToString { readableActionNameFrom(it.qualifiedName ?: "_1") }
        // Both sides are ", "-joined strings, so the check is a substring match. For actual "A.X,
        // A.Y, A.Z", the expected "A.Y, A.Z" passes and "A.X, A.Z" fails because it is not
        // contiguous.
        if (!actual.contains(expected)) {
            throw AssertionError("\nSublist of expected actions not found in the actual filtered action history:\n- Actual Filtered History -> $actual\n- Expected Sub History    -> $expected")
        }

        return true
    }

    /**
     * Asserts that the analytic actions in the history match a specific expected sequence.
     *
     * This test helper works by filtering the full action history for recognized analytic actions
     * (e.g., `TrackEvent`, `EventOccurred`) and then checking that the
     * `orderedAnalyticActionsQuery` appears within that filtered list.
     *
     * @param orderedAnalyticActionsQuery The expected sequence of analytic events.
     * @return `true` if the analytic events were found in the correct order.
     * @throws AssertionError if the expected sequence is not found.
     */
    fun Store.assetTimelineOrder(orderedAnalyticActionsQuery: List<AnalyticAction>): Boolean {
        val timelineAnalyticsToCompare = actionHistory().mapNotNull { AnalyticAction.fromAction(it) }

        // Relies on data class toString, which includes the default actionName, so the comparison
        // covers the action kind as well as the event or task name. Like
        // assetActionsOccurredInOrder, it needs a contiguous run.
        val evaluted = timelineAnalyticsToCompare.joinToString()
        val expected = orderedAnalyticActionsQuery.joinToString()
        if (!evaluted.contains(expected)) {
            throw AssertionError("\nExpected activities do not match the actual analytic activities:\n- Actual Analytics   -> $evaluted\n- Expected Analytics -> $expected")
        }

        return true
    }

    /**
     * Wraps an assertion block and prints the Store's action history if the assertion fails.
     *
     * This greatly aids in debugging tests by showing the exact sequence of actions that led
     * to the failure.
     *
     * @param showFullActionName If true, prints the full description of the action. If false, prints just the action name.
     * @param function The assertion block to execute.
     */
    fun Store.showActionHistoryOnAssertionFailure(showFullActionName: Boolean = true, function: () -> Unit) {
        // Only AssertionError triggers the printout. Other exceptions propagate with nothing
        // printed.
        try {
            function()
        } catch (assertionError: AssertionError) {
            if (showFullActionName) printFullActionDispatchHistory() else printActionNameDispatchHistory()
            // Rethrows the same instance so the test still fails with the original message and
            // stack.
            throw assertionError
        }
    }

    /**
     * The actionName defaults make otherwise identical events from different actions compare
     * unequal and print distinctly.
     */
    sealed class AnalyticAction {
        /**
         * A data object for a `SegmentCommands.TrackEvent` action.
         */
        data class SegmentEvent(val eventName: String, val actionName: String = "TrackEvent"): AnalyticAction()
        /**
         * A data object for a `ActivityTimelineActions.EventOccurred` action.
         */
        data class TimelineEvent(val eventName: ActivityEventName, val color: String, val actionName: String = "EventOccurred"): AnalyticAction()
        /**
         * A data object for a `ActivityTimelineActions.TaskBegan` action.
         */
        data class TimelineTaskBegan(val taskName: ActivityTaskName, val actionName: String = "TaskBegan"): AnalyticAction()
        /**
         * A data object for a `ActivityTimelineActions.TaskEnded` action.
         */
        data class TimelineTaskEnded(val taskName: ActivityTaskName, val actionName: String = "TaskEnded"): AnalyticAction()
        /**
         * A data object for a `ActivityTimelineActions.GetCompletedTransactionDebugData` action.
         */
        data class TimelineGetActivityData(val actionName: String = "GetCompletedTransactionDebugData"): AnalyticAction()
        /**
         * A data object for a `ActivityTimelineActions.ClearAllActivityTiming` action.
         */
        data class TimelineClearActivityData(val actionName: String = "ClearAllActivityTiming"): AnalyticAction()

        companion object {
            /**
             * Factory function that converts an [Action] from the history into a corresponding [AnalyticAction] object.
             *
             * @param action The raw Action to convert.
             * @return An `AnalyticAction` instance or null if the action is not a recognized analytic action.
             */
            fun fromAction(action: Action): AnalyticAction? {
                // Actions outside these six types return null, and the mapNotNull in
                // assetTimelineOrder drops them.
                return when (action) {
                    is ActivityTimelineActions.TaskBegan -> TimelineTaskBegan(action.taskName)
                    is ActivityTimelineActions.TaskEnded -> TimelineTaskEnded(action.taskName)
                    is ActivityTimelineActions.EventOccurred -> TimelineEvent(action.event.title, action.event.color)

                    is SegmentCommands.TrackEvent -> SegmentEvent(action.eventName)

                    is ActivityTimelineActions.GetCompletedTransactionDebugData -> TimelineGetActivityData()
                    is ActivityTimelineActions.ClearAllActivityTiming -> TimelineClearActivityData()

                    else -> null
                }
            }
        }
    }

    // --- Internal Helpers ---

    /**
     * Takes a full action string (e.g., "com.melvavik.ono.MyAction") and extracts the PascalCased parts.
     *
     * e.g., "com.melvavik.ono.MyAction" -> "MyAction"
     */
    internal fun readableActionNameFrom(qualifiedName: String): String {
        // Keeps every segment whose first char equals its uppercase, so digits and '_' also pass.
        // "com.melvavik.ono.common.modules.transaction.TransactionCommands.TransactionCompleted"
        // becomes "TransactionCommands.TransactionCompleted".
        return qualifiedName
            .split('.')
            .filter { it.trim().isNotEmpty() }
            .filter { it.first() == it.first().uppercaseChar()}
            .joinToString(".")
    }

    private fun Store.printActionNameDispatchHistory() {
        // An empty history gives no lengths, so 1 is used. padEnd leaves names already longer than
        // the width unchanged.
        val maxDispatcherNameLen = actionDispatchHistory().map { it.first.length }.maxOrNull() ?: 1
        println("${"Dispatcher".padEnd(maxDispatcherNameLen, ' ')} | Action Name")
        println("-------------------------------------------------------------------")
        actionDispatchHistory().forEach { (dispatchName, action) ->
            println("${dispatchName.padEnd(maxDispatcherNameLen, ' ')} -:> ${readableActionNameFrom(action::class.qualifiedName ?: "_2")}")
        }
    }

    private fun Store.printFullActionDispatchHistory() {
        val maxDispatcherNameLen = actionDispatchHistory().map { it.first.length }.maxOrNull() ?: 1
        println("${"Dispatcher".padEnd(maxDispatcherNameLen, ' ')} | Full Action")
        println("-------------------------------------------------------------------")
        actionDispatchHistory().forEach { (dispatchName, action) ->
            println("${dispatchName.padEnd(maxDispatcherNameLen, ' ')} | ${readableActionNameFrom(action.fullToString())}")
        }
    }

    fun Store.transactionHistory(byStateMachine: StateMachine<out StoreData> = TransactionStateMachine) : List<ATransaction> {
        // Collects the state values from every history entry, so the same transaction appears once
        // per entry in which it was present, in history order.
        val statuses = this.stateHistory.flatMap { it.newState.values }

        return when(byStateMachine) {
            is TransactionStateMachine -> {
                statuses
                    .filterIsInstance<TransactionStateData>()
                    .mapNotNull { it.transaction }
            }
            else -> TODO("transactionHistory doesn't support the ${byStateMachine.name}StateMachine yet")
        }
    }

    fun Store.lastCompletedTransaction() : Transaction {
        // Picks the most recent TransactionCompleted. Throwing AssertionError rather than
        // returning null lets showActionHistoryOnAssertionFailure print the history.
        return (stateHistory.findLast {
            it.action is TransactionCommands.TransactionCompleted
        }?.action as? TransactionCommands.TransactionCompleted)?.transaction ?:
        throw AssertionError("Expected TransactionCommands.TransactionCompleted but none found")
    }

    /**
     * The fixed dispatcher name marks test-dispatched actions in the printed history.
     */
    fun Store.dispatchAction(action: Action) = this.dispatchAction(action, "TestCaseDispatcher")

    fun Store.trackedEventsLists() : TracksLists {
        val actionHisotry = actionHistory()
        val taskBeginTracks = actionHisotry.filterIsInstance<ActivityTimelineActions.TaskBegan>()
        val taskEndTracks = actionHisotry.filterIsInstance<ActivityTimelineActions.TaskEnded>()
        val taskEventTracks = actionHisotry.filterIsInstance<ActivityTimelineActions.EventOccurred>()
        val segmentEventTracks = actionHisotry.filterIsInstance<SegmentCommands.TrackEvent>()

        // Argument order follows the TracksLists constructor (begin, event, end, segment), not the
        // order of the locals above.
        return TracksLists(taskBeginTracks,taskEventTracks,taskEndTracks,segmentEventTracks)
    }

    data class TracksLists(
        val taskBeginTracks: List<ActivityTimelineActions.TaskBegan>,
        val taskEventTracks: List<ActivityTimelineActions.EventOccurred>,
        val taskEndTracks: List<ActivityTimelineActions.TaskEnded>,
        val segmentEventTracks: List<SegmentCommands.TrackEvent>
    )

    fun <T: StoreData>  Store.currentStateFor(stateMachine: StateMachine<out T>) : T? =
        currentState[stateMachine.name]?.let { stateMachine.castStoreData(it) }


    fun Store.hasNoAnalyticEvents(): Boolean {
        val trackedEvents = this.trackedEventsLists()
        // Checks only these four types. GetCompletedTransactionDebugData and
        // ClearAllActivityTiming are ignored, although AnalyticAction.fromAction maps them.
        return trackedEvents.segmentEventTracks.isEmpty() &&
                trackedEvents.taskBeginTracks.isEmpty() &&
                trackedEvents.taskEndTracks.isEmpty() &&
                trackedEvents.taskEventTracks.isEmpty()
    }
}
