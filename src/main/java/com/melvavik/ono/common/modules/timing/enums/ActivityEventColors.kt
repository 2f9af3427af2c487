/*
 * Defines the color strings for activity events and maps each one to an event-type label.
 */
package com.melvavik.ono.common.modules.timing.enums

internal object ActivityEventColors {
  const val GREEN_SUCCESS = "green"
  const val BLUE_INFO = "blue"
  const val RED_ERROR = "red"
  const val YELLOW_WARNING = "yellow"

  /**
   * Blue and any unrecognized string both fall back to info.
   */
  fun colorType(color: String) = when(color) {
    GREEN_SUCCESS -> "success"
    RED_ERROR -> "error"
    YELLOW_WARNING -> "warn"
    else -> "info"
  }
}
