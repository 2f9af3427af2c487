/*
 * Test double for ITimingService that never waits: each scheduled action is either dispatched at
 * once, on the caller's thread, or dropped, depending on its type and the dispatchTimeout flag.
 * The schedule map briefly holds the action during scheduleDispatch and is emptied before the
 * method returns, so the cancel methods find nothing left to remove. Logging uses the same tag as
 * TimingService.
 */
package com.melvavik.ono.common.modules.timing.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.store.Action
import kotlin.reflect.KClass

class MockTimingService(
    val dispatch: (action: Action) -> Unit
) : ITimingService {

    val TAG: String = OnoSDK.loggingTag("timing", TimingService::class.simpleName!!)
    private val schedule: MutableMap<String, Action.ScheduledAction> = mutableMapOf()
    /**
     * When true, even the four prompt-timeout actions fire immediately; when false they are
     * silently discarded.
     */
    var dispatchTimeout: Boolean = false

    override fun scheduleDispatch(scheduleTimeout: Long, scheduledAction: Action.ScheduledAction) {
        Logger.d(TAG, "Scheduling a dispatch of ${scheduledAction.fullName} for $scheduleTimeout millis")
        schedule[scheduledAction.scheduleId] = scheduledAction

        // && binds tighter than ||, so this reads dispatchTimeout || (not any of the four
        // timeouts); e.g. a PIN-entry timeout with dispatchTimeout false takes the else branch.
        if (dispatchTimeout ||
            scheduledAction !is TransactionActions.MaybePinEntryTimeout &&
            scheduledAction !is TransactionActions.RetryOrVoidPromptTimeout &&
            scheduledAction !is TransactionActions.SubmitSignatureTimeout &&
            scheduledAction !is TransactionActions.AppSelectionTimeout
        ) {
            dispatch(scheduledAction)
            schedule.remove(scheduledAction.scheduleId)
        } else {
            schedule.remove(scheduledAction.scheduleId)
        }
    }

    override fun cancelScheduledDispatch(scheduleId: String) {
        Logger.d(TAG, "Cancelling a dispatch schedule for action with ID $scheduleId")
        schedule.remove(scheduleId)
    }

    override fun cancelAllScheduledDispatch(group: KClass<out Action.Group>) {
        Logger.d(TAG, "Cancelling all dispatch schedules for actions in the group ${group.qualifiedName}")
        // filter builds a new map, so cancelScheduledDispatch can remove entries from schedule
        // while the filtered keys are being iterated.
        schedule.filter{ it.value.enclosingClassName == group.simpleName }.keys.forEach(::cancelScheduledDispatch)
    }
}
