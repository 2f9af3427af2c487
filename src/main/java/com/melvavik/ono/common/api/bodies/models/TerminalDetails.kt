/*
 * Turns a terminal's serial number, model, version strings, battery level, extra info and keys
 * into a map keyed by strings. The secondary constructor copies from a Terminal; getMappedData
 * then builds the nested maps.
 */
package com.melvavik.ono.common.api.bodies.models

import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal

data class TerminalDetails(
  val serialNumber: String,
  val terminalModel: TerminalModel,
  val terminalSdkVersion: String?,
  val firmwareVersion: String?,
  val bootloaderVersion: String?,
  val emvConfigVersion: String?,
  val hardwareVersion: String?,
  val versions: Map<String, String>?,
  val batteryPercentage: Int?,
  val additionalInfo: Map<String, Any>?,
  val keys: Map<String, String>?
) {
  /**
   * When terminalInfo is null, every field taken from it becomes null, while serialNumber, model
   * and keys still come straight from the terminal.
   */
  constructor(terminal: Terminal) : this(
    serialNumber = terminal.serialNumber,
    terminalModel = terminal.model,
    terminalSdkVersion = terminal.terminalInfo?.sdkVersion,
    firmwareVersion = terminal.terminalInfo?.firmwareVersion,
    bootloaderVersion = terminal.terminalInfo?.bootloaderVersion,
    emvConfigVersion = terminal.terminalInfo?.emvConfigVersion,
    hardwareVersion = terminal.terminalInfo?.hardwareVersion,
    versions = terminal.terminalInfo?.versions,
      batteryPercentage = terminal.terminalInfo?.batteryPercentage,
    additionalInfo = terminal.terminalInfo?.additionalInfo,
    keys = terminal.keys
  )

  fun getMappedData(): Map<String, Any?> {
    // The emvConfig entry replaces any same-named key in additionalInfo, and filterNotNull drops
    // it when emvConfigVersion is null.
    val terminalInfoMap = additionalInfo?.mapValues { it.value.toString() }
      .orEmpty()
      .plus(mapOf("emvConfig" to emvConfigVersion)).filterNotNull()

    // With versions {"a":"1"}, firmware "2" and hardware null, the result is
    // {"a":"1","firmwareVersion":"2"}.
    val versionsMap = versions
      .orEmpty()
      .plus(mapOf("firmwareVersion" to firmwareVersion,"hardwareVersion" to hardwareVersion))
      .filterNotNull()

    // Unlike the two maps above, this stays null when keys is null, not empty.
    val keysMap = keys?.mapValues { it.value.toString() }

    return mapOf(
      "serialNumber" to serialNumber,
      "terminalModel" to terminalModel.toString(),
      "terminalSdkVersion" to terminalSdkVersion,
      "firmwareVersion" to firmwareVersion,
      "bootloaderVersion" to bootloaderVersion,
      "emvConfigVersion" to emvConfigVersion,
        "batteryPercent" to batteryPercentage,
      "terminalInfo" to terminalInfoMap,
      "versions" to versionsMap,
      "keys" to keysMap
    )
  }
}
