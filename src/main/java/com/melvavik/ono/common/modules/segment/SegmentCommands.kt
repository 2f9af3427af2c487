/*
 * Holds the command type that carries an event name and its string data.
 */
package com.melvavik.ono.common.modules.segment

import com.melvavik.ono.common.store.Command

sealed class SegmentCommands {
    data class TrackEvent(val eventName: String, val data: Map<String, String>) : Command.LoggedOnDebugOnlyFullContent()
}
