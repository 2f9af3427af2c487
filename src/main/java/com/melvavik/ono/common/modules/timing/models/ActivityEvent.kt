/*
 * Holds one timestamped activity event and flattens it into a string-keyed map for debugging,
 * adding an event type derived from its color.
 */
package com.melvavik.ono.common.modules.timing.models

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.timing.enums.ActivityEventColors
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName

data class ActivityEvent(
  val title: ActivityEventName,
  val description: String,
  val color: String,
  val atMillis: Long = Logger.currentTimeMillis
) {
  /**
   * The eventType entry is recomputed on every call, so a color of "red" yields "error".
   */
  fun toDebuggingDataMap(): Map<String, Any> {
    return mapOf(
      "title" to this.title.name,
      "color" to this.color,
      "atMillis" to this.atMillis,
      "description" to this.description,
      "eventType" to ActivityEventColors.colorType(this.color)
    )
  }
}
