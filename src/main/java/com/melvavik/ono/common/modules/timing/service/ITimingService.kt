/*
 * Contract for dispatching an action after a timeout in milliseconds, and for cancelling one
 * schedule by ID or every schedule in a group.
 */
package com.melvavik.ono.common.modules.timing.service

import com.melvavik.ono.common.store.Action
import kotlin.reflect.KClass

interface ITimingService {
    fun scheduleDispatch(scheduleTimeout: Long, scheduledAction: Action.ScheduledAction)
    fun cancelScheduledDispatch(scheduleId: String)
    fun cancelAllScheduledDispatch(group: KClass<out Action.Group>)
}
