/*
 * Logger is a process-wide facade that forwards every ILogger call to the delegate held in
 * sharedLogger. Until instantiate installs a delegate, each call does nothing, and each query
 * returns a fixed fallback: false, an empty map, -1, null or a "None" connection info. The level
 * helpers t, d, i, w and e copy the tag into the metadata under the key "tag" and then send the
 * message through logMessage with the matching LogLevel. Anything logged before instantiate runs
 * is dropped, not queued.
 */
package com.melvavik.ono.common.logging

import com.melvavik.ono.common.enums.NetworkConnectionType
import com.melvavik.ono.common.models.OnoNetworkConnectionInfo

object Logger : ILogger {
    /**
     * Publicly settable, so it can be replaced or set back to null outside instantiate; while
     * null, every forwarding call below is skipped.
     */
    var sharedLogger: ILogger? = null

    /**
     * Each call overwrites both values, so calling again without a suffix resets componentSuffix
     * to null.
     */
    fun instantiate(logger: ILogger, componentSuffix: String? = null) {
        this.sharedLogger = logger
        this.componentSuffix = componentSuffix
    }

    object Component {
        val ONO_SDK_COMPONENT = "onoSDK"
        val UPDATE_COMPONENT = "update"
        val RKI_COMPONENT = "RKI"
    }

    override fun logMessage(logLevel: LogLevel, message: String, metadata: Map<Any, Any>?, component: String?) {
        this.sharedLogger?.logMessage(
            logLevel,
            message,
            metadata,
            component
        )
    }

    /**
     * Returns false both when the delegate reports failure and when no delegate is installed, so
     * callers cannot tell these cases apart.
     */
    override fun uploadLogFile(
        clientBillIdentifier: String,
        minLogLevel: Int,
        excludeComponents: Array<String>?,
        excludeRegex: String?
    ): Boolean = this.sharedLogger?.uploadLogFile(
        clientBillIdentifier,
        minLogLevel,
        excludeComponents,
        excludeRegex
    ) ?: false

    override fun uploadLogsInRange(startDate: Long, endDate: Long, logLevel: Int) {
        this.sharedLogger?.uploadLogsInRange(
            startDate,
            endDate,
            logLevel
        )
    }

    /**
     * Always returns the value it was given and ignores whatever the delegate returns, so the
     * result is the same with or without a delegate.
     */
    override fun setMetaValue(key: String, value: Any): Any {
        this.sharedLogger?.setMetaValue(
            key,
            value
        )
        return value
    }

    override fun setClientBillIdentifier(clientBillIdentifier: String) {
        this.sharedLogger?.setClientBillIdentifier(clientBillIdentifier)
    }

    /**
     * Returns false when no delegate is installed, the same as when the identifier does not exist.
     */
    override fun checkExists(clientBillIdentifier: String): Boolean =
        this.sharedLogger?.checkExists(clientBillIdentifier) ?: false

    override fun doInternalLog(logLevel: LogLevel, tag: String, message: String) {
        this.sharedLogger?.doInternalLog(logLevel, tag, message)
    }

    override val globalMetadata: Map<String, Any>
        get() = this.sharedLogger?.globalMetadata ?: emptyMap()

    /**
     * plus builds a new map, so the caller's metadata is not modified, and a "tag" entry already
     * in it is replaced. Example: {"tag"="old", "a"=1} with tag "Net" gives {"tag"="Net", "a"=1}.
     * Null metadata gives the single-entry map {"tag"="Net"}.
     */
    private fun joinMetaAndTag(tag: String, metadata: Map<Any, Any>?): Map<Any, Any> =
        metadata?.plus(Pair("tag", tag)) ?: mapOf(Pair("tag", tag))

    fun t(
        tag: String,
        message: String,
        metadata: Map<Any, Any>? = null,
        component: String? = null
    ) {
        // Every level helper below works the same way and differs only in the LogLevel it passes.
        logMessage(LogLevel.TRACE, message, joinMetaAndTag(tag, metadata), component)
    }

    fun d(
        tag: String,
        message: String,
        metadata: Map<Any, Any>? = null,
        component: String? = null
    ) {
        logMessage(LogLevel.DEBUG, message, joinMetaAndTag(tag, metadata), component)
    }

    fun i(
        tag: String,
        message: String,
        metadata: Map<Any, Any>? = null,
        component: String? = null
    ) {
        logMessage(LogLevel.INFO, message, joinMetaAndTag(tag, metadata), component)
    }

    fun w(
        tag: String,
        message: String,
        metadata: Map<Any, Any>? = null,
        component: String? = null
    ) {
        logMessage(LogLevel.WARN, message, joinMetaAndTag(tag, metadata), component)
    }

    fun e(
        tag: String,
        message: String,
        metadata: Map<Any, Any>? = null,
        component: String? = null
    ) {
        logMessage(LogLevel.ERROR, message, joinMetaAndTag(tag, metadata), component)
    }

    // Keeps only the last non-empty '>'-separated segment of the tag
    fun compactTag(verboseTag: String): String =
        verboseTag
            .trim()
            .split('>')
            .lastOrNull { it.isNotEmpty() }
            ?.let { "${it.trim()}>" }
            ?: verboseTag

    /**
     * Only instantiate can change this, because its setter is private.
     */
    var componentSuffix: String? = null
        private set

    /**
     * -1 marks the case with no delegate, since it can never be a real clock reading.
     */
    override val currentTimeMillis: Long
        get() = this.sharedLogger?.currentTimeMillis ?: -1L

    /**
     * A new fallback object is built on each read while no delegate is installed.
     */
    override val connectionInfo: OnoNetworkConnectionInfo
        get() = this.sharedLogger?.connectionInfo
            ?: OnoNetworkConnectionInfo(
                NetworkConnectionType.None,
                null,
                -1,
                "None"
            )

    /**
     * Evaluates to Unit when there is no delegate, so the declared result type is Unit either way.
     */
    override fun linkPreFirstTransactionLogsTo(clientBillIdentifier: String) =
        this.sharedLogger?.linkPreFirstTransactionLogsTo(clientBillIdentifier) ?: Unit

    override fun currentClientBillIdentifier(): String? =
        this.sharedLogger?.currentClientBillIdentifier()

    override fun uploadCurrentBillIdLog(logLevel: LogLevel) {
        this.sharedLogger?.uploadCurrentBillIdLog(logLevel)
    }

    override fun clearAll() {
        this.sharedLogger?.clearAll()
    }

    /**
     * Names of metadata keys, held as plain string constants on the singleton.
     */
    val KEY_APP_VERSION = "appVersion"
    val KEY_BUILD_NUMBER = "appBuildNumber"
    val KEY_APP_PACKAGE_NAME = "appName"
    val KEY_MEMORY_USED_BYTES = "bytesMemoryUsed"
    val KEY_TRANSACTION_UUID = "transactionUUID"
    val KEY_YOCO_SDK_VERSION = "sdkVersion"
    val KEY_ONO_SDK_VERSION = "onoSdkVersion"
    val KEY_INTEGRATOR_APP_VERSION = "integratorAppVersion"
    val KEY_DEVICE_MANUFACTURER = "make"
    val KEY_DEVICE_MODEL = "model"
    val KEY_DEVICE_NAME = "name"
    val KEY_OPERATING_SYSTEM = "operatingSystem"
    val KEY_API_VERSION = "osApiVersion"
    val KEY_OS_NAME = "osName"
    val KEY_OS_VERSION = "osVersion"
    val KEY_DEVICE_DETAILS = "deviceDetails"
    val KEY_DEVICE_TYPE = "hardwareDeviceType"
    val KEY_DEVICE_IDENTIFIER = "deviceIdentifier"
    val KEY_SYSTEM_LOCALE = "systemLocale"
    val KEY_APP_LOCALE = "appLocale"

    /**
     * These fixed-arity overloads call the defaulted versions above, passing null for any metadata
     * and component they leave out, so callers need not rely on default arguments.
     */
    fun d(tag: String, message: String) = d(tag, message, null, null)

    fun d(tag: String, message: String, metadata: Map<Any, Any>) = d(tag, message, metadata, null)

    fun e(tag: String, message: String) = e(tag, message, null, null)

    fun e(tag: String, message: String, metadata: Map<Any, Any>) = e(tag, message, metadata, null)

    fun i(tag: String, message: String) = i(tag, message, null, null)

    fun i(tag: String, message: String, metadata: Map<Any, Any>) = i(tag, message, metadata, null)

    fun t(tag: String, message: String) = t(tag, message, null, null)

    fun t(tag: String, message: String, metadata: Map<Any, Any>) = t(tag, message, metadata, null)

    fun w(tag: String, message: String) = w(tag, message, null, null)

    fun w(tag: String, message: String, metadata: Map<Any, Any>) = w(tag, message, metadata, null)
}
