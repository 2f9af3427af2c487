/*
 * Streams each downloaded update file to the terminal over MPI, then reboots the terminal and
 * waits for it to reconnect. Files are sent in the map's key order. Each key is turned into a
 * device filename by UpdateUtils, using the OS and that file's version, and the terminal shows
 * progress while each file is sent. A missing or failed file reports onUpdateFinished with false
 * and stops the whole run, so the terminal is not rebooted. Only after every file succeeds is the
 * device hard-reset, and PerformUpdateLambda takes over.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.api.utils.StreamBinaryFile
import com.dallemex.miuralibrary.enums.InterfaceType
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.update.UpdateUtils
import com.melvavik.ono.common.modules.terminal.enums.TerminalStatusMessage
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import java.io.ByteArrayInputStream

internal class PerformUpdateCallback(
        private val downloadedFiles: Map<String, ByteArray>,
        private val service: MiuraSDKService,
        private val os: OnoMiuraOS?,
        private val availableUpdate: AvailableUpdate
) : (MpiClient) -> Unit {

    override fun invoke(it: MpiClient) {
        val totalFileCount = downloadedFiles.keys.size

        // The return statements inside this inline forEachIndexed exit invoke itself, not just the
        // current iteration, so the remaining files are skipped.
        downloadedFiles.keys.forEachIndexed { index, type ->
            val progressNumber = index + 1
            val progressText = OnoMiuraText("Copying file $progressNumber / $totalFileCount")
            val file = downloadedFiles[type] ?: run {
                service.listener.onUpdateFinished(availableUpdate, false, "Error reading file $type")
                return
            }
            // If several update entries share this type, the last one's version is used; with no
            // match the version is null.
            val version = availableUpdate.files.findLast { it.type == type }?.version

            val mappedType = UpdateUtils.mapUpdateTypeToFilename(type, os, version)

            Logger.i(service.tag, "Start: Copying file $mappedType, file $progressNumber of $totalFileCount", component = Logger.Component.UPDATE_COMPONENT)

            service.displayTerminalProgressText(progressText, -1f, it)
            val fileArray = ByteArrayInputStream(file)
            val updated = StreamBinaryFile.streamBinaryFile(
                    it,
                    InterfaceType.MPI,
                    mappedType, fileArray,
                    object : StreamBinaryFile.UpdateProgressCallback {
                        override fun onUpdateProgress(bytesSent: Int) {
                            // Fraction of this file sent so far, e.g. 512 of 2048 bytes shows
                            // 0.25.
                            service.displayTerminalProgressText(progressText, bytesSent.toFloat() / file.size, it)
                        }
                    })

            if (!updated) {
                service.listener.onUpdateFinished(availableUpdate, false, "Error streaming file $type")
                return
            } else {
                Logger.i(service.tag, "Finished: Copying file $progressNumber / $totalFileCount", component = Logger.Component.UPDATE_COMPONENT)
            }
        }


        // Reached only when every file streamed successfully.
        it.displayText(InterfaceType.MPI, OnoMiuraText.REBOOTING.toCenteredText(), true, true, true)
        service.listener.terminalConnectingMessageUpdated(TerminalStatusMessage.UpdateMessages.INSTALLING_UPDATES.translated())
        // The trailing lambda handles a device that never comes back. A successful reconnect is
        // handed to PerformUpdateLambda.
        service.hardResetAndReconnectDevice(
                it,
                PerformUpdateLambda(it, service, availableUpdate)
        ) { service.listener.onUpdateFinished(availableUpdate, false, "device never reconnected") }
    }

}
