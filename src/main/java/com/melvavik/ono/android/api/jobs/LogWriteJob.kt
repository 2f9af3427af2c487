/*
 * Uploads a batch of log messages for one bill as a single job. The job joins the messages as
 * newline-terminated text, Snappy-compresses it and sends it with JSON-encoded metadata in one
 * blocking call. It reports the outcome through the completion callback. On failure it throws, so
 * the base class retry rules decide whether the upload runs again.
 */
package com.melvavik.ono.android.api.jobs

import com.melvavik.ono.android.api.ApiNotInitialisedException
import com.melvavik.ono.android.logging.data.DbAdapter
import com.melvavik.ono.android.logging.data.LogMessage
import com.melvavik.ono.android.modules.core.service.CoreApiService
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.utils.Messages
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.iq80.snappy.Snappy

internal class LogWriteJob(
    private val clientBillIdentifier: String,
    private val deviceIdentifier: String?,
    private val canFetchDetailed: Boolean,
    private val globalMetadata: Map<String, Any?>,
    private val logMessages: List<LogMessage>,
    private val completion: (success: Boolean) -> Unit
) : ABaseJob() {

    val LOG_TYPE_BILL = "bill"

    /**
     * The first and last messages give the time range sent with the upload; both are null for an
     * empty list.
     */
    private val startDate = if (logMessages.isNotEmpty()) logMessages[0].timestamp else null
    private val endDate = if (logMessages.isNotEmpty()) logMessages[logMessages.size-1].timestamp else null

    override fun onRun() {
        // Compress
        val compressedLogMessages = Snappy.compress(logsToBytes(logMessages))
        val logMessageBody = compressedLogMessages.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull(),
            0,
            compressedLogMessages.size
        )

        // Serialise global metadata to JSON
        val globalMetadataGson = DbAdapter.GSON.toJson(globalMetadata)

        (OnoSDK.coreApiService() as CoreApiService).withApiInterfaceOrThrow(
            ApiNotInitialisedException(
                Exception(Messages.Error.COULD_NOT_CONNECT_TO_SERVER.translated())
            )
        ) {
            // clientBillIdentifier fills both of the first two parameters.
            val call = it.uploadLogFile(
                clientBillIdentifier,
                clientBillIdentifier,
                LOG_TYPE_BILL,
                deviceIdentifier,
                "true",
                canFetchDetailed.toString(),
                startDate,
                endDate,
                true,
                globalMetadataGson,
                logMessageBody
            )

            // A blocking call is fine here because the queue runs onRun on a worker thread.
            val response = call.execute()
            if (response.isSuccessful) {
                Logger.d(TAG, "Finished uploading log for $clientBillIdentifier")
                completion.invoke(true)
            } else {
                Logger.e(TAG, "Failed uploading log for $clientBillIdentifier")
                // Completion gets false on every failed attempt, so a retried job can report false
                // several times before a later true.
                completion.invoke(false)
                // Throwing sends the failure to shouldReRunOnThrowable, which picks retry or
                // cancel from the response code.
                throw LogWriteJobException(response.message(), response.code(), response.body())
            }
        }
    }

    /**
     * Puts the supplied list of log messages into a byteArray, each line terminated with a
     * newline char
     */
    private fun logsToBytes(logMessages: List<LogMessage>): ByteArray {
        // Uses each message's toString, so two messages "a" and "b" become "a\nb\n".
        return StringBuilder().apply {
            for(logMessage in logMessages) {
                append(logMessage)
                append('\n')
            }
        }.toString().toByteArray()
    }

    companion object {
        private val TAG = "OnoSDK> LogWriteJob>"
    }
}
