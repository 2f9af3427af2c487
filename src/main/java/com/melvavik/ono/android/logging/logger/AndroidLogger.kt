/*
 * Writes log messages to logcat and, once a bill identifier is set, stores them in a local
 * database through background tasks. Stored rows are later queued for upload per bill identifier
 * as LogWriteJob entries. Construction fills a shared global metadata map, prepares the database
 * and job manager, and starts a cleaner that deletes logs older than a week and then repeats
 * hourly. setClientBillIdentifier drives the flow: until it runs, nothing is stored, and each
 * later switch either links the pre-first-transaction logs to the new bill or uploads the previous
 * bill.
 */
package com.melvavik.ono.android.logging.logger

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.melvavik.ono.android.api.ApiBodyBuilder
import com.melvavik.ono.android.api.jobs.JobsManager
import com.melvavik.ono.android.api.jobs.LogWriteJob
import com.melvavik.ono.android.logging.data.DbAdapter
import com.melvavik.ono.android.logging.data.LogMessage
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.enums.NetworkConnectionType
import com.melvavik.ono.common.logging.ILogger
import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoNetworkConnectionInfo
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class AndroidLogger(context: Context) : ILogger {
    /**
     * Filled in init and updated by setMetaValue and the globalMetadata getter; uploadLogFile
     * hands this same map object to each LogWriteJob.
     */
    private val _globalMetadata: HashMap<String, Any> = HashMap(11)
    /**
     * Null until setClientBillIdentifier runs; while it is null, logMessage only writes to logcat.
     */
    private var _clientBillIdentifier: String? = null

    /**
     * Held weakly so the logger does not keep the context alive; connectionInfo and the locale
     * lookup handle the case where it has been cleared.
     */
    val applicationContext: WeakReference<Context>

    private val jobsManager: JobsManager

    init {
        applicationContext = WeakReference(context.applicationContext)
        AndroidHelper.appContext = context.applicationContext

        DbAdapter.init(context)
        jobsManager = JobsManager(context, "android_logger")

        // The first cleanup runs 5000 ms after construction, and each finished run schedules the
        // next one an hour later.
        scheduleCleaner(INITIAL_CLEANER_DELAY)

        _globalMetadata.put(Logger.KEY_APP_VERSION, AndroidHelper.getAppVersion(context))
        _globalMetadata.put(Logger.KEY_APP_PACKAGE_NAME, AndroidHelper.getAppPackageName(context))

        _globalMetadata.put(Logger.KEY_ONO_SDK_VERSION, "2.3.12")
        _globalMetadata.put(Logger.KEY_API_VERSION, AndroidHelper.apiVersion)

        _globalMetadata.put(Logger.KEY_OS_NAME, AndroidHelper.osName)
        _globalMetadata.put(Logger.KEY_OS_VERSION, AndroidHelper.osVersion)

        _globalMetadata.put(Logger.KEY_BUILD_NUMBER, AndroidHelper.getBuildNumber(context))
        _globalMetadata.put(Logger.KEY_DEVICE_DETAILS, AndroidHelper.deviceDetails)
        _globalMetadata.put(Logger.KEY_DEVICE_MANUFACTURER, AndroidHelper.manufacturer)
        _globalMetadata.put(Logger.KEY_DEVICE_MODEL, AndroidHelper.model)
        _globalMetadata.put(Logger.KEY_DEVICE_NAME, AndroidHelper.product)
        _globalMetadata.put(Logger.KEY_DEVICE_TYPE, AndroidHelper.deviceType)
        // Read once at construction; uploadLogFile later reads it back from the map as a String
        // for the job.
        _globalMetadata.put(
            Logger.KEY_DEVICE_IDENTIFIER,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        )
    }

    /**
     * Goes through logMessage with the tag in metadata, so the message reaches logcat and is also
     * stored under the current bill if one is set.
     */
    fun appLog(tag: String, message: String, logLevel: LogLevel = LogLevel.INFO) {
        logMessage(
            logLevel, message,
            mapOf(
                "tag" to tag
            ),
            null
        )
    }

    private fun scheduleCleaner(futureMillis: Long) {
        // Posting to the main Looper means cleanupLogs, and so the AsyncTask execute call, always
        // starts on the main thread, whichever thread scheduled it.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                cleanupLogs()
            },
            futureMillis
        )
    }

    private fun cleanupLogs() {
        // The cutoff is now minus 604,800,000 ms (24 × 7 hours) and is handed to
        // deleteSingleExpiredLog as the expiry date.
        val date =
            Date(System.currentTimeMillis() - LOG_RETENTION_INTERVAL_MILLIS);
        StaleLogCleanerTask(this).execute(date)
    }

    override fun doInternalLog(logLevel: LogLevel, tag: String, message: String) {
        when (logLevel) {
            // android.util.Log has no trace level, so TRACE is written as debug; any level not
            // listed here produces no logcat output.
            LogLevel.TRACE -> Log.d(tag, message)
            LogLevel.DEBUG -> Log.d(tag, message)
            LogLevel.INFO -> Log.i(tag, message)
            LogLevel.WARN -> Log.w(tag, message)
            LogLevel.ERROR -> Log.e(tag, message)
            else -> {}
        }
    }

    override val globalMetadata: Map<String, Any>
        get() {
        try {
            // The locales are refreshed on every read of this getter, but uploadLogFile reads the
            // map directly, so uploads carry whatever the last getter call stored.
            _globalMetadata.put(Logger.KEY_APP_LOCALE, Locale.getDefault().toString())

            val config = this.applicationContext.get()?.resources?.configuration
            if (config != null) {
                _globalMetadata.put(Logger.KEY_SYSTEM_LOCALE, config.locale.toString())
            }
        } catch (e: Exception) {
            // Reported through appLog, which goes through logMessage and does not read this getter
            // again.
            appLog(TAG, "Failed to get the locale: ${e.message}", LogLevel.DEBUG)
        }

        return _globalMetadata
    }

    override fun logMessage(
        logLevel: LogLevel,
        message: String,
        metadata: Map<Any, Any>?,
        component: String?
    ) {
        // A missing tag or null metadata gives "UNKNOWN".
        val merchantTag = metadata?.get("tag") as String? ?: "UNKNOWN"
        doInternalLog(logLevel, merchantTag, message)

        val version = Logger.componentSuffix
        val compoString =
            component ?: Logger.Component.ONO_SDK_COMPONENT
        // The component gets the suffix when one is set; for example, component "X" with suffix
        // "2" becomes "X_2".
        val compo =
            if (version == null) compoString else "${compoString}_$version"

        // With an explicit component, the tag is always compacted; without one, only tags starting
        // with "OnoSDK>" (in any case) are compacted. Null metadata stays null in both branches.
        val finalMetadata = if (component == null) {
            if (merchantTag.startsWith("OnoSDK>", ignoreCase = true)) {
                metadata?.plus("tag" to Logger.compactTag(merchantTag))
            } else {
                metadata
            }
        } else {
            metadata?.plus("tag" to Logger.compactTag(merchantTag))
        }

        _clientBillIdentifier?.let {
            // The bill identifier is captured here and passed as the task parameter, so a later
            // switch does not move this message to another bill.
            WriteMessageTask(logLevel, compo, message, finalMetadata).execute(it)
        }
    }

    /**
     * Returns true only when at least one row was read, but the job is queued even when none were.
     */
    override fun uploadLogFile(
        clientBillIdentifier: String,
        minLogLevel: Int,
        excludeComponents: Array<String>?,
        excludeRegex: String?
    ): Boolean {
        // The job id is the bill identifier itself.
        val jobId = clientBillIdentifier
        val excludedIds = ArrayList<String>()
        // Besides returning the selected rows, this fills excludedIds, which the second
        // setUploading call below then resets.
        val messages = DbAdapter.getInstance().getLogMessages(
            clientBillIdentifier, minLogLevel, excludeComponents, excludeRegex, 0, excludedIds
        )

        // Mark the logs as now uploading. Rows that the pattern left out are not in this upload,
        // so they are marked back and stay stored.
        DbAdapter.getInstance()
            .setUploading(clientBillIdentifier, minLogLevel, excludeComponents, 1)
        DbAdapter.getInstance().setUploading(excludedIds, 0)

        // The third job argument is true when minLogLevel is greater than LogLevel.DEBUG.value.
        val deviceId = _globalMetadata[Logger.KEY_DEVICE_IDENTIFIER] as String?
        jobsManager.addJobInBackground(
            LogWriteJob(
                jobId,
                deviceId,
                minLogLevel > LogLevel.DEBUG.value,
                _globalMetadata,
                messages
            )
            // The job queue saves the job, and so this callback, to disk.
            @JvmSerializableLambda { success ->
                    if (success) {
                        // On success, the rows marked as uploading are deleted.
                        DbAdapter.getInstance().deleteUploadedLogs()
                    } else {
                        // On failure, the uploading flag is reset for every bill (null identifier,
                        // TRACE as the level), so those rows are selected again by a later upload.
                        DbAdapter.getInstance()
                            .setUploading(null, LogLevel.TRACE.value, null, 0)
                    }
            }
        )

        return !messages.isEmpty()
    }

    override fun uploadLogsInRange(
        startDate: Long,
        endDate: Long,
        logLevel: Int
    ) {
        uploadLogsForIdentifiers(
            DbAdapter.getInstance().getLogsInRange(startDate, endDate),
            logLevel
        )
    }

    private fun uploadLogsForIdentifiers(
        clientBillIdentifiers: List<String>,
        minLogLevel: Int
    ) {
        // The uploads run one after another on a background thread, each queueing its own job.
        object : AsyncTask<Void?, Void?, Void?>() {
            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void?): Void? {
                for (id in clientBillIdentifiers) {
                    uploadLogFile(id, minLogLevel, null, null)
                }
                return null
            }
        }.execute()
    }

    override fun setMetaValue(key: String, value: Any): Any {
        // Overwrites any existing key, including those set in init.
        _globalMetadata[key] = value
        return value
    }

    /**
     * For example, pre-first-transaction id → "B1" links the earlier logs to B1 without an upload,
     * and "B1" → "B2" uploads B1 at INFO and above.
     */
    override fun setClientBillIdentifier(clientBillIdentifier: String) {
        // Setting the same identifier again changes nothing.
        if (clientBillIdentifier == _clientBillIdentifier) {
            appLog(
                TAG, "ClientBillIdentifier is already: $clientBillIdentifier ignoring", LogLevel.DEBUG
            )
            return
        }

        // Once a real bill identifier is set, it cannot go back to the pre-first-transaction
        // identifier.
        if (_clientBillIdentifier != null &&
            _clientBillIdentifier != ILogger.preFirstTransactionLogsID &&
            clientBillIdentifier == ILogger.preFirstTransactionLogsID
        ) {
            appLog(
                TAG, """
                Forbidden from changing a non-null clientBillId to: $clientBillIdentifier
                """.trimIndent(), LogLevel.DEBUG
            )
            return
        }

        val oldClientBillIdentifier = _clientBillIdentifier
        // The identifier is assigned before the following appLog calls, so those messages are
        // stored under the new bill.
        _clientBillIdentifier = clientBillIdentifier
        appLog(TAG, """Setting clientBillIdentifier: $clientBillIdentifier""", LogLevel.DEBUG)

        // Finding existing rows for this identifier means logs were already stored for it, which
        // is reported as an app restart.
        if (DbAdapter.getInstance().checkLogExists(clientBillIdentifier)) {
            appLog(
                TAG, """
                >>>>>>>>>>>>>>>>>>>>>>>> APP RESTARTED <<<<<<<<<<<<<<<<<<<<<<<<
                """.trimIndent()
            )
        } else {
            appLog(TAG, "Creating new bill $clientBillIdentifier", LogLevel.DEBUG)
        }

        if (oldClientBillIdentifier == ILogger.preFirstTransactionLogsID) {
            appLog(
                TAG, ">>>>>>>> Linking pre-transacting logs to $clientBillIdentifier <<<<<<<<<",
                LogLevel.INFO
            )
            // Separator, don't remove
            appLog(
                TAG, "-".repeat(30),
                LogLevel.INFO
            )
            linkPreFirstTransactionLogsTo(clientBillIdentifier)
        } else if (oldClientBillIdentifier != null) {
            appLog(TAG, "Switching bill to $clientBillIdentifier", LogLevel.DEBUG)
            // The previous bill is uploaded at INFO and above; this does not happen when the
            // previous identifier was null or the pre-first-transaction one.
            uploadLogFile(
                oldClientBillIdentifier,
                LogLevel.INFO.value,
                null,
                null
            )
        }
    }

    fun testUpload() {
        // Uploads every level for the current bill; it does nothing while no identifier is set.
        _clientBillIdentifier?.let {
            uploadLogFile(
                it,
                LogLevel.TRACE.value,
                null,
                null
            )
        }
    }

    override fun checkExists(clientBillIdentifier: String): Boolean {
        val exists = DbAdapter.getInstance().checkLogExists(clientBillIdentifier)
        appLog(TAG, """${clientBillIdentifier} Exists: $exists""", LogLevel.DEBUG);
        return exists
    }

    override val currentTimeMillis: Long
        get() {
        return System.currentTimeMillis()
    }

    override val connectionInfo: OnoNetworkConnectionInfo
        get() {
        // With the context cleared, this returns type None, signal -2 and error text instead of
        // reading network state.
        val context = applicationContext.get()
            ?: return OnoNetworkConnectionInfo(
                NetworkConnectionType.None,
                "<ERROR: NULL APPLICATION CONTEXT>",
                -2,
                "<ERROR: NULL APPLICATION CONTEXT>"
            )

        val connectionType = AndroidHelper.getConnectionType(context)
        return when (connectionType) {
            // Wi-Fi reports the network name, the Wi-Fi signal and the type name; all other types
            // report carrier details.
            NetworkConnectionType.Wifi -> {
                OnoNetworkConnectionInfo(
                    connectionType,
                    AndroidHelper.getWifiName(context),
                    AndroidHelper.getWifiSignalStrength(context),
                    connectionType.name
                )
            }
            else -> OnoNetworkConnectionInfo(
                connectionType,
                AndroidHelper.getCarrierName(context),
                AndroidHelper.getSignalStrength(context),
                AndroidHelper.getCarrierNetworkType(context)
            )

        }
    }

    override fun linkPreFirstTransactionLogsTo(clientBillIdentifier: String) {
        DbAdapter.getInstance().linkPreFirstTransactionLogsTo(clientBillIdentifier)
    }

    override fun currentClientBillIdentifier(): String? {
        return _clientBillIdentifier
    }

    override fun uploadCurrentBillIdLog(logLevel: LogLevel) {
        var cBId = _clientBillIdentifier

        // The pre-first-transaction identifier is never uploaded from here, and neither is a null
        // one.
        if (cBId == ILogger.preFirstTransactionLogsID) {
            cBId = null
        }

        cBId?.let { uploadLogFile(it, logLevel.value, null, null) }
    }

    override fun clearAll() {
        DbAdapter.getInstance().deleteLogs()
    }

    companion object {
        val INITIAL_CLEANER_DELAY: Long = 5000
        val TAG = OnoSDK.loggingTag("Logger", "AndroidLogger")
        /**
         * Also used as the hourly interval at which the cleaner reschedules itself.
         */
        val ONE_HOUR: Long = 3600000

        val LOG_RETENTION_INTERVAL_MILLIS: Long = ONE_HOUR * 24 * 7
    }

    /**
     * Deletes expired logs one at a time in the background, reports each deletion through
     * onProgressUpdate, and reschedules itself in onPostExecute.
     */
    private class StaleLogCleanerTask(private val logger: AndroidLogger) :
        AsyncTask<Date, DbAdapter.StaleLog, List<String>>() {
        val LOG_CLEANER_TAG = OnoSDK.loggingTag(
            "Logger", "StaleLogCleanerTask"
        )

        override fun doInBackground(vararg params: Date): List<String> {
            logger.appLog(
                LOG_CLEANER_TAG,
                "Check for stale logs",
                LogLevel.DEBUG
            )

            val billIds: MutableList<String> = ArrayList()
            // Without a cutoff date, nothing is deleted, but the run still finishes and
            // reschedules.
            if (params.isNotEmpty()) {
                // The loop ends when deleteSingleExpiredLog returns null; each deleted log is
                // published, and its bill id is collected if present.
                do {
                    val log =
                        DbAdapter.getInstance().deleteSingleExpiredLog(params[0])
                    log?.let {
                        log.clientBillIdentifier?.let { billIden ->
                            billIds.add(
                                billIden
                            )
                        }
                        publishProgress(it)
                    }
                } while (log != null)

            }

            return billIds
        }

        override fun onProgressUpdate(vararg values: DbAdapter.StaleLog) {
            if (values.isNotEmpty()) {
                val log = values[0]
                logger.appLog(
                    LOG_CLEANER_TAG,
                    "Removing log file '${log.clientBillIdentifier}' with " +
                            "last modified date of ${log.lastModifiedTimestampMillis}",
                    LogLevel.DEBUG
                )
            }
        }

        override fun onPostExecute(billIdentifiers: List<String>) {
            try {
                logger.appLog(
                    LOG_CLEANER_TAG,
                    "Finished cleaning stale logs for bills: $billIdentifiers"
                , LogLevel.DEBUG)
                // Rescheduling happens only here, so the cleaner repeats only when a run reaches
                // onPostExecute.
                logger.scheduleCleaner(ONE_HOUR)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Writes a single message to the database off the calling thread, using the bill identifier
     * passed to execute.
     */
    private class WriteMessageTask(
        private val logLevel: LogLevel,
        private val component: String,
        private val message: String,
        private val metadata: Map<Any, Any>?
    ) : AsyncTask<String, Void, Long>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String): Long {
            // The timestamp is taken when the background task runs, not when logMessage was
            // called, and the metadata is converted to a Gson JSON tree.
            val libMsg = LogMessage(
                logLevel.value,
                component,
                message,
                System.currentTimeMillis(),
                ApiBodyBuilder.gson(false).toJsonTree(metadata)
            )
            // params[0] is the bill identifier that logMessage passed to execute.
            val identifier = params[0]
            return DbAdapter.getInstance()
                .putLogMessage(identifier, libMsg)
        }
    }

}
