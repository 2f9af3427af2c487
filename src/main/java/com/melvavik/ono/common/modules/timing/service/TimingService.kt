/*
 * Delays action dispatch with real timers from the SDK timer factory, keyed by each action's
 * scheduleId. scheduleDispatch starts a timer whose callback dispatches the action and then drops
 * its entry; cancelScheduledDispatch stops the timer and drops the entry first. The schedule map
 * is the shared state: at most one live timer per scheduleId, since rescheduling an ID cancels the
 * earlier timer. Group cancellation selects entries whose action's enclosing class name matches
 * the group's simple name.
 */
package com.melvavik.ono.common.modules.timing.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher
import com.melvavik.ono.common.timer.ITimerJob
import kotlin.reflect.KClass

class TimingService : Dispatcher(OnoSDK.getDispatch("TimingService")), ITimingService {

    val TAG: String = OnoSDK.loggingTag("timing", TimingService::class.simpleName!!)
    /**
     * Keyed by scheduleId; each value pairs the pending action with its timer, which is cancelled
     * through a safe call, so a null job is skipped.
     */
    private val schedule: MutableMap<String, Pair<Action.ScheduledAction, ITimerJob?>> =
        mutableMapOf()

    override fun scheduleDispatch(scheduleTimeout: Long, scheduledAction: Action.ScheduledAction) {
        Logger.d(
            TAG,
            "Scheduling a dispatch of ${scheduledAction.fullName} for $scheduleTimeout millis"
        )
        // Rescheduling an ID that is still pending stops the old timer first, so only the newest
        // timeout fires; e.g. scheduling the same ID at 60000 then 5000 fires once, after 5000.
        val scheduleItem = schedule[scheduledAction.scheduleId]
        scheduleItem?.second?.cancel()

        val timerJob = OnoSDK.timerFactory().startTimer(scheduleTimeout) {
            Logger.d(
                TAG,
                "Executing the scheduled dispatch of ${scheduledAction.fullName}"
            )
            dispatch(scheduledAction)
            // Removal after dispatch keeps the map holding only schedules still waiting.
            schedule.remove(scheduledAction.scheduleId)
        }
        schedule[scheduledAction.scheduleId] = (scheduledAction to timerJob)
    }

    override fun cancelScheduledDispatch(scheduleId: String) {
        Logger.d(TAG, "Cancelling a dispatch schedule for action with ID $scheduleId")
        val scheduleItem = schedule[scheduleId]
        scheduleItem?.second?.cancel()
        schedule.remove(scheduleId)
    }

    override fun cancelAllScheduledDispatch(group: KClass<out Action.Group>) {
        Logger.d(
            TAG,
            "Cancelling all dispatch schedules for actions in the group ${group.qualifiedName}"
        )
        // Filtering into a new map lets cancelScheduledDispatch remove from schedule during the
        // forEach; the match is by simple name only.
        schedule.filter { it.value.first.enclosingClassName == group.simpleName }.keys
            .forEach(::cancelScheduledDispatch)
    }
}
