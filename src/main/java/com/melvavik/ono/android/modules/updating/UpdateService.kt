/*
 * Downloads every file of an available update, checks each against its expected MD5, and reports
 * either one map of file type to bytes or a failure message. downloadAndVerifyUpdate starts one
 * download per file through getByteArrayFromURL. That method writes to a per-type temp file in the
 * cache dir and, when the task finishes, hands the file's bytes from readFile and its hex digest
 * from calculateMD5 to the caller's lambda. Verified bytes collect in a map shared by those
 * lambdas, and completion is decided by counting its entries.
 */
package com.melvavik.ono.android.modules.updating

import android.content.Context
import com.melvavik.ono.android.modules.terminal.tasks.UpdateDownloadTask
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.updating.IOnoUpdateService
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class UpdateService(context: Context) : IOnoUpdateService {
    val TAG: String = "OnoSDK> UpdateService>"
    private val cacheDir = context.cacheDir

    override fun downloadAndVerifyUpdate(availableUpdate: AvailableUpdate, onComplete: (Map<String, ByteArray>) -> Unit, onFailure: (String?) -> Unit) {
        Logger.i(TAG, "downloadAndVerifyUpdate: $availableUpdate")

        // Filled from the download callbacks and keyed by file type, so its size counts how many
        // files have passed verification.
        val updateDataMap = mutableMapOf<String, ByteArray>()

        for (file in availableUpdate.files) {

            getByteArrayFromURL(file.type, file.url) { byteArray, md5SumReceived ->
                val md5SumDesired = file.md5sum.lowercase()

                // A null digest, returned when hashing fails, never equals the lowercased expected
                // sum, so it takes the failure path.
                if (md5SumReceived != md5SumDesired) {
                    Logger.e(
                        TAG,
                        "Got byteArray of size ${byteArray.size}" +
                                " expected ${file.size}" +
                                ", got md5sum ${md5SumReceived}" +
                                " expected ${file.md5sum}" +
                                " from URL: ${file.url}"
                    )
                    onFailure("${file.type} download could not be verified")
                } else {
                    updateDataMap[file.type] = byteArray
                    // Entries are added only after a match, so with two files the first success
                    // leaves size 1 and the second reaches 2 and fires onComplete with a read-only
                    // copy; with an empty file list neither callback runs.
                    if (updateDataMap.size == availableUpdate.files.size) {
                        onComplete(updateDataMap.toMap())
                    }
                }
            }

        }

    }

    private fun getByteArrayFromURL(updateType: String, fileURL: String, onComplete: (bytes: ByteArray, md5sum: String?) -> Unit) {
        // One temp file per update type, so downloads of different types write to different paths.
        val file = File(cacheDir, "$updateType-temp-update.update")

        Logger.i(TAG, "getByteArrayFromURL: $fileURL")
        UpdateDownloadTask(
            file,
            { progress -> Logger.d(TAG, "Update $updateType progress: $progress") },
            {
                Logger.i(TAG, "Update $updateType complete! ${
                    it?.map { "Error: $it" } ?: "No-error"
                }")
                // Any reported error is only logged; the file is still read and hashed, which
                // leaves the decision to the checksum comparison.
                onComplete(readFile(file), calculateMD5(file))
            }
        ).execute(fileURL)
    }

    private fun readFile(file: File): ByteArray {
        val fileByteArrayOutputStream = ByteArrayOutputStream()

        // On any exception the error is logged and the bytes gathered so far, possibly none, are
        // returned.
        try {
            val fis = FileInputStream(file)
            val buf = ByteArray(50)
            var len = 0
            while (len != -1) {
                len = fis.read(buf, 0, 50)
                if (len != -1) {
                    fileByteArrayOutputStream.write(buf, 0, len)
                }
            }
        } catch (e: Exception) {
            val s = StringWriter()
            e.printStackTrace(PrintWriter(s))
            Logger.e(TAG, "Error reading file `${file.name}`\n$s")
        }
        return fileByteArrayOutputStream.toByteArray()
    }

    private fun calculateMD5(updateFile: File): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Logger.e(TAG, "Exception while getting digest: $e")
            return null
        }

        val inputStream: InputStream
        try {
            inputStream = FileInputStream(updateFile)
        } catch (e: FileNotFoundException) {
            Logger.e(TAG, "Exception while getting FileInputStream: $e")
            return null
        }

        val buffer = ByteArray(8192)
        var read: Int
        try {
            read = inputStream.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            val md5sum = digest.digest()
            // Signum 1 keeps the digest positive, and its hex form drops leading zero digits, so a
            // 30-digit result gets two spaces from %32s that become zeros, matching a 32-character
            // lowercase sum.
            val bigInt = BigInteger(1, md5sum)
            val output = bigInt.toString(16)
            return String.format("%32s", output).replace(' ', '0')
        } catch (e: IOException) {
            Logger.e(TAG, "Unable to process file for MD5: $e")
            return null
        } finally {
            // Runs on every path once the stream is open, including the successful return.
            try {
                inputStream.close()
            } catch (e: IOException) {
                Logger.e(TAG, "Exception on closing MD5 input stream: $e")
            }

        }
    }
}
