/*
 * Downloads a file over HTTP on a background thread and streams it to outputFile in 4096-byte
 * chunks. Percentage progress goes to onProgress. When the task finishes, onComplete receives null
 * on success or an error message. The URL is the first argument passed to execute.
 */
package com.melvavik.ono.android.modules.terminal.tasks

import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Background task that downloads the software update packaging from a remote server.
 *
 * @param outputFile The file (incl path) that will be used for storing the downloaded bytes
 * @param onProgress Handler to be called when the download progress updates.
 * @param onComplete Handler to be called when the download completes
 *
 */
class UpdateDownloadTask(val outputFile: File, val onProgress: (progress: Int) -> Unit,
                         val onComplete: (error: String?) -> Unit) :
    AsyncTask<String?, Int?, String?>() {

    /**
     * Returns null on success or when cancelled. Otherwise it returns a message built from the
     * non-200 response or the caught exception.
     */
    override fun doInBackground(vararg sUrl: String?): String? {
        var input: InputStream? = null
        var output: FileOutputStream? = null
        var outputStream: OutputStream?
        var connection: HttpURLConnection? = null
        try {
            val url = URL(sUrl[0])
            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // The stream is never opened in this case, so nothing is written to outputFile.
                return "Server returned HTTP " + connection.responseCode
                    .toString() + " " + connection.responseMessage
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            outputStream = FileOutputStream(outputFile)
            output = outputStream

            // The read loop fills this buffer. Only the first count bytes of each read are valid.
            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            // read gives -1 at end of stream, and the loop stops on that value.
            count = input?.read(data) ?: -1
            while (count != -1) {
                // allow canceling
                if (isCancelled) {
                    // AsyncTask does not call onPostExecute for a cancelled task, so onComplete is
                    // not called here.
                    input!!.close()
                    return null
                }
                total += count.toLong()
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    // Multiplying before dividing keeps the integer result in 0..100. For example,
                    // 500 of 2000 bytes gives 50000 / 2000 = 25.
                    publishProgress((total * 100 / fileLength).toInt())
                output.write(data, 0, count)
                count = input?.read(data) ?: -1
            }
        } catch (e: Exception) {
            return e.toString()
        } finally {
            // Runs on success, error and cancel. It closes both streams and then disconnects.
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
            }
            connection?.disconnect()
        }
        return null
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        if (progress.isNotEmpty()) {
            // A null progress value is reported as 0.
            onProgress(progress[0] ?: 0)
        }
    }

    override fun onPostExecute(result: String?) {
        onComplete(result)
    }
}
