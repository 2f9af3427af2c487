/*
 * Declares the logger contract: it logs messages with a level and optional metadata and component,
 * holds global metadata and a current client bill identifier, and uploads logs for a given bill
 * identifier, for the current one, or between two times.
 */
package com.melvavik.ono.common.logging

import com.melvavik.ono.common.models.OnoNetworkConnectionInfo

interface ILogger {
    companion object {
        val preFirstTransactionLogsID = "PRE_FIRST_TRANSACTION_LOGGING_CLIENT_BILL_ID"
    }

    val globalMetadata: Map<String, Any>
    val connectionInfo: OnoNetworkConnectionInfo
    val currentTimeMillis: Long

    fun setMetaValue(key: String, value: Any): Any?
    fun setClientBillIdentifier(clientBillIdentifier: String)
    fun clearAll()
    fun linkPreFirstTransactionLogsTo(clientBillIdentifier: String)
    fun checkExists(clientBillIdentifier: String): Boolean
    fun currentClientBillIdentifier(): String?
    fun uploadLogFile(clientBillIdentifier: String,
                      minLogLevel: Int,
                      excludeComponents: Array<String>?,
                      excludeRegex: String?): Boolean
    /**
     * Takes the level as the enum, whereas uploadLogFile and uploadLogsInRange take a plain Int.
     */
    fun uploadCurrentBillIdLog(logLevel: LogLevel)
    fun uploadLogsInRange(startDate: Long, endDate: Long, logLevel: Int)
    fun logMessage(logLevel: LogLevel, message: String, metadata: Map<Any, Any>?,
                   component: String?)
    fun doInternalLog(logLevel: LogLevel, tag: String, message: String)
}
