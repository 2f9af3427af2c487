/*
 * Derives device file names and a flat version map for Miura terminal updates.
 * mapUpdateTypeToFilename turns an update type, OS and version into a file name, and
 * getVersionsMap gathers OS, MPI, accessory and PED config versions under String keys.
 */
package com.melvavik.ono.common.miura.service.update

import com.melvavik.ono.common.miura.models.OnoMiuraAccessory
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS

object UpdateUtils {

    /**
     * Maps the update type to the device readable file name
     */
    fun mapUpdateTypeToFilename(updateType: String, os: OnoMiuraOS?, version: String?): String {
        // Any type not matched below, such as "miuraOS", is returned unchanged as the file name.
        var filename = updateType
        when (updateType) {
            "miuraConfig" -> {
                // A null os counts as non-test, because only a result of true picks the TEST
                // variant.
                filename = if (os?.isTest() == true) {
                    "M000-TESTMPI-Vx-x-CONF12-V6.tar.gz"
                } else {
                    "M000-MPI-Vx-x-CONF12-V6.tar.gz"
                }
            }
            "miuraMPI" -> {
                // For example, version "MPI-1-71" gives "1-71" and then "M000-MPI-V1-71.tar.gz"; a
                // version without "MPI-" is used whole.
                val versionNumber = version?.substringAfterLast("MPI-")
                filename = if (os?.isTest() == true) {
                    "M000-TESTMPI-V${versionNumber}.tar.gz"
                } else {
                    "M000-MPI-V${versionNumber}.tar.gz"
                }
            }
            "restore_point" -> {
                filename = if (os?.isTest() == true) {
                    "M000-TESTSETREVIVE-V1-2.tar.gz"
                } else {
                    "M000-SETREVIVE-V1-2.tar.gz"
                }
            }
        }
        return filename
    }

    fun getVersionsMap(
        miuraOS: OnoMiuraOS?,
        miuraMPI: OnoMiuraMPI?,
        accessory: OnoMiuraAccessory?,
        pedConfig: Map<String, String>?,
    ): Map<String, String?> {
        // Later maps win on duplicate keys, so pedConfig entries override the first five keys and
        // the trailing pairs override pedConfig; a null pedConfig adds nothing. The trailing keys
        // reuse the values of other PED entries, for example "RKI" gets the TRMDOL.CFG value.
        val map = mapOf(
                "miuraOS" to miuraOS?.run { "${type}-${version}" },
                "miuraMPI" to miuraMPI?.run { "${type}-${version}" },
                "miuraConfig" to miuraMPI?.run { "${type}-${version}" },
                "hardwareRevision" to accessory?.hardwareRevision,
                "firmwareRevisionActive" to accessory?.firmwareRevisionActive,
            ) + (pedConfig ?: mutableMapOf()) +
            listOf(
                "prompts.txt.sig" to pedConfig?.get("prompts.txt"),
                "capkeys.cfg.sig" to pedConfig?.get("capkeys.cfg"),
                "idle-screen-yoco.bmp" to pedConfig?.get("MPI-Dynamic.cfg"),
                "M000-PSPSWITCH01-V2-0.tar.gz" to pedConfig?.get("TRMDOL.CFG"),
                "RKI" to pedConfig?.get("TRMDOL.CFG"),
            )
        return map
    }
}
