/*
 * Carries out a command by passing a TrackEvent command's name and data straight to the injected
 * segment service.
 */
package com.melvavik.ono.common.modules.segment

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class SegmentCommandDriver(val segmentService: ISegmentService) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        // The when is used as a statement with no else branch, so any command other than
        // TrackEvent is silently ignored.
        when (command) {
            is SegmentCommands.TrackEvent -> segmentService
                .trackEvent(command.eventName, command.data)
        }
    }
}
