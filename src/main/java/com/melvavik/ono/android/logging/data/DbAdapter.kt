/*
 * Stores log messages in a local SQLite table and queries them, each row keyed by a client bill
 * identifier. DbAdapter is a process-wide singleton: init() must run once before getInstance(),
 * and every operation opens the database through one DbHelper. Rows go in through putLogMessage.
 * Pending rows are read through getLogMessages and marked with setUploading, and
 * deleteUploadedLogs later removes the marked rows. Separate maintenance calls cover bill lookups
 * by time range, relinking of pre-first-transaction logs, expiry cleanup one bill at a time, and
 * dropping or resetting the whole schema.
 */
package com.melvavik.ono.android.logging.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.melvavik.ono.common.logging.ILogger
import com.melvavik.ono.common.logging.Logger
import java.lang.ref.WeakReference
import java.util.Date
import java.util.regex.Pattern

internal class DbAdapter private constructor(context: Context) {

    internal companion object {
        private const val TAG = "DbAdapter"
        /**
         * Sentinel row id kept when the insert fails. insertOrThrow throws instead of returning
         * -1, so this value only survives through the catch path in putLogMessage.
         */
        private const val ERROR_INSERTING_ROW = -1
        /**
         * Caps the rows one getLogMessages query returns. The newest rows by _ID are kept.
         */
        private const val MAX_LOG_MESSAGE_LIMIT = 5000

        private lateinit var instance: DbAdapter

        /**
         * Only the first call builds the adapter; later calls return at once, even if they pass a
         * different context. The application context is used so the adapter does not hold an
         * Activity.
         */
        fun init(context: Context) {
            if (Companion::instance.isInitialized) return
            instance = DbAdapter(context.applicationContext)
        }

        /**
         * Throws IllegalStateException until init() has run.
         */
        fun getInstance(): DbAdapter {
            if (!Companion::instance.isInitialized) {
                throw IllegalStateException("Database adapter needs to be initialised before use.")
            }
            return instance
        }

        /**
         * Shared serializer for metadata. Gson writes a null metadata value as the text "null",
         * which getLogMessages turns back into JsonNull.
         */
        var GSON: Gson = GsonBuilder().create()
    }

    internal class DbHelper(context: Context, val version: Int, name: String? = DATABASE_NAME) : SQLiteOpenHelper(context, name, null, version) {
        internal companion object {
            internal val DATABASE_NAME = "yoco_logs.db"
        }

        /**
         * A fresh database is created and then given every migration script up to the helper's
         * version. This brings it to the same state that an upgraded database reaches.
         */
        override fun onCreate(db: SQLiteDatabase) {
            DbContract.createDatabase(db)
            runMigrations(db, version)
        }
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            DbContract.upgradeDatabase(db, oldVersion, newVersion)
        }
        /**
         * Any downgrade wipes the schema through DbContract.resetDatabase rather than migrating
         * backwards.
         */
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            DbContract.resetDatabase(db)
        }

        /**
         * Versions are walked in ascending order from 1. A version with no entry in SCRIPTS is
         * skipped, and an uptoVersion below 1 runs nothing.
         */
        fun runMigrations(db: SQLiteDatabase, uptoVersion: Int) {
            for (ver in 1..uptoVersion) {
                val migrations = DbContract.Logs.SCRIPTS[ver]
                if (migrations != null) {
                    DbContract.runMigrationScripts(db, migrations)
                }
            }
        }
    }

    private val context = WeakReference(context)

    /**
     * The schema version handed to SQLiteOpenHelper, which decides whether onCreate, onUpgrade or
     * onDowngrade runs.
     */
    private val helper = DbHelper(context, DbContract.Version.v3_UPLOADING)

    ///// query helpers

    private fun whereEquals(vararg columns: String): String {
        // Joins the columns with AND, each as an equality placeholder. For example, ("a", "b")
        // gives "a=? AND b=?", and one column gives "a=?".
        val sb = StringBuilder()
        columns.withIndex().forEach { i ->
            val column = i.value
            if (i.index != 0) {
                sb.append(" AND ")
            }
            sb.append(column)
            sb.append("=?")
        }
        return sb.toString()
    }

    /**
     * Builds one placeholder per value. For example, ("c", 3) gives "c IN (?, ?, ?)", so the
     * caller must bind exactly howMany arguments.
     */
    private fun whereIn(column: String, howMany: Int): String {
        val sb = StringBuilder(column).append(" IN (")
        for (i in 0 until howMany) {
            if (i != 0) {
                sb.append(", ")
            }
            sb.append("?")
        }
        sb.append(")")
        return sb.toString()
    }

    ///// maintenance

    fun dropDatabase() {
        // The database is closed afterwards, and the helper reopens it on the next
        // writableDatabase call.
        val db = helper.writableDatabase
        DbContract.dropDatabase(db)
        db.close()
    }

    fun resetDatabase() {
        val db = helper.writableDatabase
        DbContract.resetDatabase(db)
        db.close()
    }

    ///// operations

    fun putLogMessage(clientBillIdentifier: String, logMessage: LogMessage): Long {
        val db = helper.writableDatabase
        // The capacity of 7 is only a sizing hint for the map; six columns plus the metadata
        // column are put.
        val row = ContentValues(7)
        row.put(DbContract.Logs._CLIENT_BILL_ID, clientBillIdentifier)
        row.put(DbContract.Logs._LOG_LEVEL, logMessage.logLevel)
        row.put(DbContract.Logs._COMPONENT, logMessage.component)
        row.put(DbContract.Logs._MESSAGE, logMessage.message)
        row.put(DbContract.Logs._TIMESTAMP, logMessage.timestamp)
        row.put(DbContract.Logs._TIMESTAMP_MILLIS, logMessage.timestampMillis)

        val metadataJSON = GSON.toJson(logMessage.metadata)

        row.put(DbContract.Logs._METADATA_JSON, metadataJSON)

        var _id: Long = ERROR_INSERTING_ROW.toLong()

        // The insert runs in its own transaction. On any exception the error is logged, the
        // transaction rolls back, and -1 is returned instead of a row id.
        db.beginTransaction()
        try {
            _id = db.insertOrThrow(DbContract.Logs.TABLE_NAME, null, row)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e(TAG, "Could not insert row: ${logMessage.message}. Got error: $e")
        } finally {
            db.endTransaction()
        }

        if (_id == ERROR_INSERTING_ROW.toLong()) {
            val metadata = HashMap<String, String>();
            metadata["message"] = logMessage.message
            metadata["logLevel"] = logMessage.logLevel.toString()

            Log.d(TAG, "Could not insert row: ")
        }

        return _id
    }

    fun deleteUploadedLogs(): Int {
        val db = helper.writableDatabase
        // Removes every row whose uploading flag equals "1" and returns how many were deleted.
        return db.delete(DbContract.Logs.TABLE_NAME, whereEquals(DbContract.Logs._UPLOADING), arrayOf("1"))
    }

    fun deleteLogs(clientBillIdentifiers: List<String>? = null): Int {
        val db = helper.writableDatabase
        // A null list binds no arguments and uses the clause "1", which is true for every row, so
        // the whole table is emptied. A list of n ids becomes "IN" with n placeholders.
        val whereClause = clientBillIdentifiers?.let { whereIn(DbContract.Logs._CLIENT_BILL_ID, it.size) } ?: "1"
        return db.delete(DbContract.Logs.TABLE_NAME, whereClause, clientBillIdentifiers?.toTypedArray())
    }

    fun getLogMessages(
        clientBillIdentifier: String,
        minLogLevel: Int,
        excludeComponents: Array<out String?>?,
        excludeLogRegex: String?,
        uploading: Int,
        excludedIds: MutableList<String>? = null
    ): List<LogMessage> {

        // The where clause is built together with args, one placeholder per argument in the same
        // order. For example, bill "B", level 3, uploading 0 and excluded component "X" give
        // "client=? AND level>=? AND uploading=? AND component!=?" with ["B", "3", "0", "X"].
        val db = helper.writableDatabase

        // generate SELECT query
        val where = StringBuilder(whereEquals(DbContract.Logs._CLIENT_BILL_ID))
        val args = ArrayList<String>()
        args.add(clientBillIdentifier)

        where.append(" AND ").append(DbContract.Logs._LOG_LEVEL).append(">=? AND ")
        args.add(minLogLevel.toString())

        where.append(DbContract.Logs._UPLOADING).append("=?")
        args.add(uploading.toString())

        // Null entries in excludeComponents add no condition.
        excludeComponents?.forEach { component ->
            component?.let {
                where.append(" AND ").append(DbContract.Logs._COMPONENT).append("!=?")
                args.add(it)
            }
        }

        // The query orders by _ID descending with a limit, so it picks the newest 5000 rows. With
        // ids 1..6000 it returns 6000 down to 1001.
        val cursor = db.query(
            DbContract.Logs.TABLE_NAME,
            arrayOf(
                DbContract.Logs._LOG_LEVEL,
                DbContract.Logs._COMPONENT,
                DbContract.Logs._MESSAGE,
                DbContract.Logs._TIMESTAMP_MILLIS,
                DbContract.Logs._METADATA_JSON,
                DbContract.Logs._UPLOADING,
                DbContract.Logs._ID
            ),
            where.toString(),
            args.toTypedArray(),
            null,
            null,
            "${DbContract.Logs._ID} DESC",
            MAX_LOG_MESSAGE_LIMIT.toString()
        )

        // prepare regex matcher
        // (if null: no regex matching is performed and nothing is filtered)
        // (if none specifically defined and minimum level above 1: use default regex)
        var regex = excludeLogRegex
        if (regex == null && minLogLevel > 1) {
            // Applied only when the caller gives no pattern and minLogLevel is above 1. At level 1
            // or below with no pattern, nothing is filtered.
            regex = "(AbstractAccessory|MiuraPaymentAccessory)"
        }
        val matcher: Pattern? = regex?.let { Pattern.compile(it) }

        // GENERATE OUTPUT
        val results = ArrayList<LogMessage>(cursor.count)
        // The cursor is walked from last to first, which undoes the descending order. The ids
        // 6000..1001 therefore come out as 1001..6000, oldest first.
        cursor.moveToLast()
        while (!cursor.isBeforeFirst) {
            // Column indexes follow the projection order above; index 6 is _ID.
            val logLevel = cursor.getInt(0)
            val component = cursor.getString(1)
            val message = cursor.getString(2)
            val timestampMillis = cursor.getLong(3)
            val metadataString = cursor.getString(4)
            val metadata: JsonElement =
                try {
                    // The text "null" becomes JsonNull. Any other text must parse as a JSON
                    // object. Malformed or non-object text raises an exception, which is caught
                    // below.
                    if (metadataString == "null") JsonNull.INSTANCE else JsonParser.parseString(metadataString).asJsonObject
                } catch (err: Exception) {
                    // wrap error for better output
                    val errorWithJSONMetadata = JsonObject()
                    // The parse error and the raw stored text are kept in a small object, so the
                    // row is still returned rather than dropped.
                    errorWithJSONMetadata.add("yocoJsonParseError", JsonPrimitive(err.toString()))
                    errorWithJSONMetadata.add("rawJSONMetadata", JsonPrimitive(metadataString))
                    errorWithJSONMetadata
                }
            // find() matches the pattern anywhere in the message, not the whole message. Matching
            // rows are left out of the results.
            if (matcher == null || !matcher.matcher(message).find()) {
                val log = LogMessage(logLevel, component, message, timestampMillis, metadata)
                results.add(log)
            } else {
                // The ids of rows the pattern leaves out go to the caller, if it asks for them.
                excludedIds?.add(cursor.getString(6))
            }
            cursor.moveToPrevious()
        }
        cursor.close()
        return results
    }


    fun getLogsInRange(startDate: Long, endDate: Long): List<String> {
        val db = helper.writableDatabase

        // BETWEEN includes both ends, so rows stamped exactly at startDate or endDate are counted.
        val query = "${DbContract.Logs._TIMESTAMP_MILLIS} BETWEEN ? AND ?"

        val args = ArrayList<String>()

        args.add(startDate.toString())
        args.add(endDate.toString())

        // The first argument requests DISTINCT, so each bill identifier appears once however many
        // rows it has. No ordering is requested.
        val cursor = db.query(
            true,
            DbContract.Logs.TABLE_NAME,
            arrayOf(
                DbContract.Logs._CLIENT_BILL_ID
            ),
            query,
            args.toTypedArray(),
            null,
            null,
            null,
            null
        )

        val results = ArrayList<String>(cursor.count)

        while (cursor.moveToNext()) {
            val clientBillIdentifier = cursor.getString(0)

            results.add(clientBillIdentifier)
        }

        cursor.close()

        return results
    }

    fun deleteSingleExpiredLog(expiryDate: Date): StaleLog? {
        val db = helper.writableDatabase

        // The lookup and the delete share one transaction, so they commit together. An exception
        // skips setTransactionSuccessful and rolls both back.
        db.beginTransaction()
        try {
            val whereClause = "${DbContract.Logs._TIMESTAMP_MILLIS} < ?"
            val whereArgs = arrayOf(expiryDate.time.toString())

            val columns = arrayOf(
                DbContract.Logs._CLIENT_BILL_ID,
                DbContract.Logs._TIMESTAMP_MILLIS
            )

            // The timestamp test is strict, so a row stamped exactly at expiryDate is not expired.
            // The limit of "1" with no ordering returns any one expired row.
            val cursor = db.query(
                DbContract.Logs.TABLE_NAME,
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                "1"
            )

            val row: StaleLog?
            row = if (cursor.moveToFirst()) {
                StaleLog(cursor.getString(0), cursor.getLong(1))
            } else {
                null
            }

            cursor.close()

            row?.let { staleLog ->
                Logger.i(
                    TAG,
                    "We have a bill with a stale log, " +
                            "remove it: ${staleLog.clientBillIdentifier}"
                )

                // Every row of the bill is deleted, not only its expired rows. A null bill needs
                // IS NULL, because an "=?" comparison never matches NULL.
                if (staleLog.clientBillIdentifier == null) {
                    db.delete(
                        DbContract.Logs.TABLE_NAME,
                        "${DbContract.Logs._CLIENT_BILL_ID} IS NULL",
                        null
                    )
                } else {
                    val query = whereEquals(DbContract.Logs._CLIENT_BILL_ID)
                    val args = arrayOf(staleLog.clientBillIdentifier)
                    db.delete(DbContract.Logs.TABLE_NAME, query, args)
                }
            }

            db.setTransactionSuccessful()
            // Returns null when no row is older than expiryDate; in that case nothing has been
            // deleted.
            return row
        } finally {
            db.endTransaction()
        }
    }

    fun checkLogExists(clientBillIdentifier: String): Boolean {
        val db = helper.writableDatabase

        // The limit of "1" stops the query at the first matching row; the method answers true if
        // at least one exists.
        val cursor = db.query(
            DbContract.Logs.TABLE_NAME,
            arrayOf(DbContract.Logs._CLIENT_BILL_ID),
            whereEquals(DbContract.Logs._CLIENT_BILL_ID),
            arrayOf(clientBillIdentifier),
            null,
            null,
            null,
            "1"
        )

        val exists = cursor.moveToFirst()

        cursor.close()

        return exists
    }

    /**
     * Update pre-first-transaction logs to a real bill ID.
     *
     * @param clientBillIdentifier to apply to matching logs
     * @return number of logs updated
     */
    fun linkPreFirstTransactionLogsTo(clientBillIdentifier: String): Int {
        val db = helper.writableDatabase
        var updateRows = 0

        val updateValues = ContentValues(1)
        updateValues.put(DbContract.Logs._CLIENT_BILL_ID, clientBillIdentifier)

        db.beginTransaction()
        try {
            // Only rows still tagged with ILogger.preFirstTransactionLogsID are moved. If none
            // are, the result is 0.
            updateRows = db.update(
                DbContract.Logs.TABLE_NAME,
                updateValues,
                whereEquals(DbContract.Logs._CLIENT_BILL_ID),
                arrayOf(ILogger.preFirstTransactionLogsID)
            )
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        return updateRows
    }

    fun setUploading(
        clientBillIdentifier: String?,
        minLogLevel: Int,
        excludeComponents: Array<out String?>?,
        uploading: Int
    ): Int {
        val db = helper.writableDatabase

        val updateValues = ContentValues(1)
        updateValues.put(DbContract.Logs._UPLOADING, uploading)

        db.beginTransaction()

        var where: StringBuilder? = null
        var args: ArrayList<String>? = null

        // With a null bill identifier, where and args stay null, so every row in the table is
        // updated and minLogLevel and excludeComponents are ignored.
        if (clientBillIdentifier != null) {
            where = StringBuilder(whereEquals(DbContract.Logs._CLIENT_BILL_ID))
            args = ArrayList<String>()
            args.add(clientBillIdentifier)

            // ref: getLogMessages()
            where.append(" AND ").append(DbContract.Logs._LOG_LEVEL).append(">=?")
            args.add(minLogLevel.toString())

            excludeComponents?.forEach { component ->
                component?.let {
                    where.append(" AND ").append(DbContract.Logs._COMPONENT).append("!=?")
                    args.add(it)
                }
            }
        }

        // A failed update is logged and the transaction rolls back, and 0 is returned instead of
        // throwing.
        return try {
            val updateRows = db.update(
                DbContract.Logs.TABLE_NAME,
                      updateValues,
                      where?.toString(),
                      args?.toTypedArray()
            );
            db.setTransactionSuccessful()
            updateRows
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to update logs due to : ${e.message}")
            0
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Sets the uploading flag on the rows with these ids, one row at a time, since there can be
     * more ids than one statement binds; one transaction holds all the updates.
     */
    fun setUploading(ids: List<String>, uploading: Int): Int {
        val db = helper.writableDatabase
        val updateValues = ContentValues(1)
        updateValues.put(DbContract.Logs._UPLOADING, uploading)
        db.beginTransaction()
        try {
            // Each id adds the row count of its own update. An id with no row adds 0, and an empty
            // list returns 0. An exception propagates, and endTransaction then rolls back every
            // update.
            val updateRows = ids.sumOf {
                db.update(DbContract.Logs.TABLE_NAME, updateValues, whereEquals(DbContract.Logs._ID), arrayOf(it))
            }
            db.setTransactionSuccessful()
            return updateRows
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Describes the one expired row found by deleteSingleExpiredLog: its bill identifier, which
     * may be null, and its timestamp in milliseconds.
     */
    internal data class StaleLog(val clientBillIdentifier: String?, val lastModifiedTimestampMillis: Long)
}
