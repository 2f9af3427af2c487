/*
 * Records a named task's start time and optional end time, and derives its elapsed time and a
 * readable debug map.
 */
package com.melvavik.ono.common.modules.timing.models

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import java.util.Locale

data class ActivityTask(
  val taskName: ActivityTaskName,
  val startMillis: Long,
  val endMillis: Long?,
  val endOnNewTaskBeginning: Boolean = false,
) {

  /**
   * A null endMillis means the task is still running, so it is measured to now: start 1000 with
   * now 1600 gives 600.
   */
  fun durationMillis(): Long {
    val taskEndTime = endMillis ?: Logger.currentTimeMillis
    return taskEndTime - startMillis
  }

  fun toDebuggingDataMap(): Map<String, Any?> {
    // For example, SOME_TASK becomes "some task"; Locale.ROOT keeps the lowercasing the same on
    // every device locale.
    val taskNameString = taskName.name
      .lowercase(Locale.ROOT)
      .replace("_", " ")

    return mapOf(
      "taskName" to taskNameString,
      "startMillis" to startMillis,
      "endMillis" to endMillis
    )
  }
}
