/*
 * Forwards each timing command to ITimingService: scheduling an action after a timeout, cancelling
 * one scheduled dispatch by its id, or cancelling every dispatch for an action group. Any other
 * command falls through the when and is ignored.
 */
package com.melvavik.ono.common.modules.timing

import com.melvavik.ono.common.modules.timing.service.ITimingService
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class TimingCommandDriver(val service: ITimingService) : CommandDriver(){
    override fun receiveCommand(command: Command) {
        when(command){
            is TimingCommands.ScheduleDispatch -> {
                service.scheduleDispatch(command.scheduleTimeout, command.scheduledAction)
            } is TimingCommands.CancelScheduledDispatch -> {
                service.cancelScheduledDispatch(command.scheduleId)
            }
            is TimingCommands.CancelAllScheduledDispatch -> {
                service.cancelAllScheduledDispatch(command.group)
            }
        }
    }
}
