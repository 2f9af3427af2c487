/*
 * Reads, writes and deletes text files in the app's private storage through the Android Context,
 * turning read and write failures into null or false instead of exceptions.
 */
package com.melvavik.ono.common.io

import android.content.Context

import com.melvavik.ono.common.logging.Logger

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter

internal class FileService(val context: Context) : FileServiceProtocol {
    val TAG: String = "OnoSDK > FileService>"

    override fun readFile(filename: String): String? {
        // Any failure, such as a missing file, is logged as a warning and yields null.
        return try {
            val fis: FileInputStream = context.openFileInput(filename)
            val inputStreamReader = InputStreamReader(fis)
            val bufferedReader = BufferedReader(inputStreamReader)
            // readText keeps line terminators, so the content comes back as it was written.
            try {
                bufferedReader.readText()
            } finally {
                bufferedReader.close()
            }
        } catch (ex: Exception) {
            Logger.w(TAG, "readFile> ${filename} failed> ${ex.message}")
            null
        }
    }

    override fun writeFile(filename: String, data: String): Boolean {
        return try {
            // MODE_PRIVATE replaces any existing file of that name, and use closes the stream even
            // if the write throws.
            val outputStream: FileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)
            outputStream.use { it.write(data.toByteArray()) }

            true

        } catch (ex: Exception) {
            // The full stack trace is logged here, not just the message as in readFile.
            val sw = StringWriter()
            ex.printStackTrace(PrintWriter(sw))
            Logger.e(TAG, "writeFile($filename) failed\n$sw")

            false
        }
    }


    /**
     * Returns false when nothing was deleted, for example when the file does not exist.
     */
    override fun deleteFile(filename: String): Boolean {
        return context.deleteFile(filename)
    }
}
