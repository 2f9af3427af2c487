/*
 * Describes an update offered for a terminal: its files, installation mode text, optional message
 * and its place within a series.
 */
package com.melvavik.ono.common.modules.terminal.models

import com.melvavik.ono.common.modules.ono.enums.UpdateInstallationType

data class AvailableUpdate(
    val files: List<UpdateFile>,
    val installation: String,
    val message: String?,
    val updateIndex: Int?=null,
    val totalUpdates: Int?=null,
) {
    /**
     * Uppercases the text before matching, so any case works; text with no matching constant
     * yields null.
     */
    fun installationType(): UpdateInstallationType? =
        try {
            UpdateInstallationType.valueOf(installation.uppercase())
        } catch (ignore: Exception) {
            null
        }
}
