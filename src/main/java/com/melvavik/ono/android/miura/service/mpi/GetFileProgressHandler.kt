/*
 * Relays per-file download progress from the terminal to the listener. Each progress value is
 * tagged with the file name, its number and the total file count fixed at construction.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.api.utils.GetDeviceFile
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol

class GetFileProgressHandler(
        private val fileName: String,
        private val listener: OnoMiuraListenerProtocol,
        private val fileNumber: Int,
        private val totalNumberOfFiles: Int
) : GetDeviceFile.ProgressCallback {
    override fun onProgress(progress: Float) {
        listener.onGetPedFileProgress(fileName, progress, fileNumber, totalNumberOfFiles)
    }

}
