/*
 * Defines the commands that TimingCommandDriver handles, each logged with its full content only on
 * debug.
 */
package com.melvavik.ono.common.modules.timing

import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command
import kotlin.reflect.KClass

class TimingCommands: Command.Group(){

    data class ScheduleDispatch(
        val scheduleTimeout: Long,
        val scheduledAction: Action.ScheduledAction
    ): Command.LoggedOnDebugOnlyFullContent()

    data class CancelScheduledDispatch(val scheduleId: String):
        Command.LoggedOnDebugOnlyFullContent(){
        /**
         * Lets callers cancel by passing the scheduled action itself, which uses its scheduleId.
         */
        constructor(scheduledAction: Action.ScheduledAction):
                this(scheduledAction.scheduleId)
    }

    /**
     * Identifies the group by its class, so a single command can cancel every dispatch scheduled
     * for that group.
     */
    data class CancelAllScheduledDispatch(val group: KClass<out Action.Group>): Command.LoggedOnDebugOnlyFullContent()
}
