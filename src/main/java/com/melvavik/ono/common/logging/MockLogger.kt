/*
 * An in-memory ILogger test double. It records each log call as a LogEntry stamped with whatever
 * bill identifier is set at that moment. linkPreFirstTransactionLogsTo can later re-stamp entries
 * that carry the pre-first-transaction marker. Every write swaps in a new list, so a list read
 * earlier is not changed later. Uploads never send anything, and the connection info, metadata and
 * clock are fixed or synthetic.
 */
package com.melvavik.ono.common.logging

import com.melvavik.ono.common.enums.NetworkConnectionType
import com.melvavik.ono.common.models.OnoNetworkConnectionInfo

class MockLogger(
    private var clientBillIdentifier: String? = null
): ILogger {

    /**
     * The fake clock starts at zero, and each read of currentTimeMillis returns the value and then
     * adds one, so successive reads give 0, 1, 2 and are strictly increasing.
     */
    private var fakeCurrentTimeMillis: Long = 0L

    /**
     * Each write assigns a new read-only list instead of changing the old one.
     */
    var loggingEntries: List<LogEntry> = emptyList()
        private set
    override val currentTimeMillis: Long
        get(): Long {
            return fakeCurrentTimeMillis++
        }

    data class LogEntry(
        val clientTransactionUUID: String?,
        val logLevel: LogLevel,
        val message: String,
        val metadata: Map<Any, Any>?,
        val component: String?
    )

    /**
     * Only entries whose identifier equals the marker are re-stamped; all others are kept as they
     * are, and the rebuilt list replaces the old one.
     */
    override fun linkPreFirstTransactionLogsTo(clientBillIdentifier: String) {
        loggingEntries = loggingEntries.map {
            if (it.clientTransactionUUID == ILogger.preFirstTransactionLogsID) {
                it.copy(clientTransactionUUID = clientBillIdentifier)
            }
            else
                it
        }
    }

    /**
     * A new "no connection" value is built on every read.
     */
    override val connectionInfo: OnoNetworkConnectionInfo
        get() = OnoNetworkConnectionInfo(NetworkConnectionType.None, null, -1, "None")

    override fun currentClientBillIdentifier(): String? {
        return clientBillIdentifier
    }

    override fun uploadCurrentBillIdLog(logLevel: LogLevel) {
        // This does nothing while no bill identifier is set; when one is set, it passes the
        // level's numeric value as the minimum level and ignores the result.
        clientBillIdentifier?.let { uploadLogFile(it, logLevel.value, null, null)}
    }

    override fun uploadLogFile(
        clientBillIdentifier: String,
        minLogLevel: Int,
        excludeComponents: Array<String>?,
        excludeRegex: String?
    ): Boolean {
        // This always reports that the upload did not happen.
        return false
    }

    override fun uploadLogsInRange(startDate: Long, endDate: Long, logLevel: Int) {

    }

    override fun clearAll() {
        loggingEntries = listOf()
    }

    override fun logMessage(logLevel: LogLevel, message: String, metadata: Map<Any, Any>?, component: String?) {
        // The entry takes the identifier current at call time, so a later setClientBillIdentifier
        // does not change entries already recorded.
        loggingEntries += LogEntry(clientBillIdentifier, logLevel , message, metadata, component)
    }

    override fun setClientBillIdentifier(clientBillIdentifier: String) {
        this.clientBillIdentifier = clientBillIdentifier
    }

    /**
     * Nothing is stored; the given value is simply returned.
     */
    override fun setMetaValue(key: String, value: Any): Any? = value

    override fun checkExists(clientBillIdentifier: String): Boolean = loggingEntries.any { it.clientTransactionUUID == clientBillIdentifier }

    override val globalMetadata: Map<String, Any> get() = mapOf(
        Logger.KEY_APP_PACKAGE_NAME to "mock appName",
        Logger.KEY_APP_VERSION to "mock appVersion",
        Logger.KEY_YOCO_SDK_VERSION to "mock yocoSdkVersion",
        Logger.KEY_ONO_SDK_VERSION to "mock onoSdkVersion",
        Logger.KEY_DEVICE_MANUFACTURER to "mock manufacturer",
        Logger.KEY_DEVICE_MODEL to "mock deviceModel",
        Logger.KEY_OS_NAME to "mock osName",
        Logger.KEY_OS_VERSION to "mock osVersion"
    )

    /**
     * The tag is dropped and the metadata stays null, so getEntriesByTag never returns entries
     * recorded here.
     */
    override fun doInternalLog(logLevel: LogLevel, tag: String, message: String) {
        loggingEntries += LogEntry(clientBillIdentifier, logLevel , message, null, null)
    }

    // region Methods to assert logging from test cases
    fun getEntriesByTag(tag: String): List<LogEntry> {
        // This matches only entries whose metadata map has a "tag" key equal to the argument,
        // which means entries from logMessage where the caller supplied one.
        return loggingEntries.filter { it.metadata?.get("tag") == tag }
    }

    /**
     * This has the same effect as clearAll.
     */
    fun clearLoggedEntries() {
        loggingEntries = emptyList()
    }
    // endregion Methods to assert logging from test cases
}
