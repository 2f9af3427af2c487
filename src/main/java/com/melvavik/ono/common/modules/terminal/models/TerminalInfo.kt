/*
 * Carries device details that arrive piecemeal and folds each newer, partial report into the
 * accumulated one without losing fields the report left null.
 */
package com.melvavik.ono.common.modules.terminal.models

data class TerminalInfo(
    val serialNumber           : String?        = null,
    val model                  : String?        = null,
    val firmwareVersion        : String?        = null,
    val hardwareVersion        : String?        = null,
    val isCharging             : Boolean?       = null,
    val batteryPercentage      : Int?           = null,
    val sdkVersion             : String?        = null,
    val bootloaderVersion      : String?        = null,
    val emvConfigVersion       : String?        = null,
    val versions               : Map<String, String>? = null,
    val additionalInfo         : Map<String, Any>?    = null,
    val forceUpgradeCheck      : Boolean        = false
) {
    fun mergeWithUpdatedData(newInfo: TerminalInfo): TerminalInfo {
        // When both sides have version maps, the result is their union with newInfo winning on
        // shared keys, e.g. {fw=1, bt=2} merged with {fw=3} gives {fw=3, bt=2}; if only one side
        // has a map, that map is kept.
        val mergedVersions = when {
            this.versions != null ->
                (this.versions + (newInfo.versions?.filterValues { it != null } ?: emptyMap())) ?: newInfo.versions
            else -> newInfo.versions
        }

        // Extra info merges the same way: newer entries replace old ones with the same key, and a
        // null on either side leaves the other side's map.
        val mergedAdditionalInfo = when {
            this.additionalInfo != null ->
                (this.additionalInfo + (newInfo.additionalInfo ?: emptyMap())) ?: newInfo.additionalInfo
            else -> newInfo.additionalInfo
        }

        // Each scalar takes the new value unless it is null, so a null batteryPercentage over 80
        // keeps 80, but forceUpgradeCheck is copied from newInfo as is, so a report built with
        // defaults resets it to false.
        return this.copy(
            serialNumber      = newInfo.serialNumber ?: this.serialNumber,
            model             = newInfo.model ?: this.model,
            firmwareVersion   = newInfo.firmwareVersion ?: this.firmwareVersion,
            hardwareVersion   = newInfo.hardwareVersion ?: this.hardwareVersion,
            isCharging        = newInfo.isCharging ?: this.isCharging,
            batteryPercentage = newInfo.batteryPercentage ?: this.batteryPercentage,
            sdkVersion        = newInfo.sdkVersion ?: this.sdkVersion,
            bootloaderVersion = newInfo.bootloaderVersion ?: this.bootloaderVersion,
            emvConfigVersion  = newInfo.emvConfigVersion ?: this.emvConfigVersion,
            versions          = mergedVersions,
            additionalInfo    = mergedAdditionalInfo,
            forceUpgradeCheck = newInfo.forceUpgradeCheck
        )
    }
}
