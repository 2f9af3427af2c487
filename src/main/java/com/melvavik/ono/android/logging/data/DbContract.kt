/*
 * Defines the SQLite schema for a single logs table and the steps that create, migrate, drop and
 * rebuild it. The column name constants feed SQL_CREATE_TABLE, while the uploading column is added
 * separately by ADD_UPDATING_COLUMN, which resetDatabase runs straight after the create.
 * upgradeDatabase chooses a path from the old and new version numbers: a version-1 database is
 * rebuilt and a version-2 database gets the V3 scripts. A failing script also falls back to a
 * rebuild, which discards every stored row.
 */
package com.melvavik.ono.android.logging.data

import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns

internal object DbContract {

    /**
     * Each type fragment begins with a space so it can be appended straight after a column name
     * when the SQL strings are built.
     */
    private val PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT"
    private val TYPE_INTEGER = " INTEGER"
    private val TYPE_TEXT = " TEXT"
    private val TYPE_BOOLEAN = " BOOLEAN"
    private val COMMA = ", "

    object Version {
        @Deprecated("")
        internal val v1_BASE_VERSION = 1
        @Deprecated("")
        internal val v2_TIMESTAMP_MILLIS = 2
        internal val v3_UPLOADING = 3
    }

    /**
     * Reports 3, the highest of the Version constants.
     */
    val dbVersion: Int
        get() = Version.v3_UPLOADING

    object Logs {
        // Table contents
        val TABLE_NAME = "logs"
        val _ID = BaseColumns._ID
        val _METADATA_JSON = "metadata"
        val _TIMESTAMP_MILLIS = "timestamp_millis"
        val _TIMESTAMP = "timestamp"
        val _MESSAGE = "message"
        val _COMPONENT = "component"
        val _LOG_LEVEL = "logLevel"
        val _UPLOADING = "uploading"
        val _CLIENT_BILL_ID = "bill_id"

        val SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    _ID + PRIMARY_KEY + COMMA +
                    _CLIENT_BILL_ID + TYPE_INTEGER + COMMA +
                    _LOG_LEVEL + TYPE_INTEGER + COMMA +
                    _COMPONENT + TYPE_TEXT + COMMA +
                    _MESSAGE + TYPE_TEXT + COMMA +
                    _TIMESTAMP + TYPE_TEXT + COMMA +
                    _TIMESTAMP_MILLIS + TYPE_INTEGER + COMMA +
                    _METADATA_JSON + TYPE_TEXT +
                    " )"

        /**
         * DEFAULT 0 NOT NULL lets the column be added to a table that already has rows, and each
         * of those rows reads 0.
         */
        val ADD_UPDATING_COLUMN =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    _UPLOADING + TYPE_INTEGER + " DEFAULT 0 NOT NULL;"


        val V3_SCRIPTS = listOf(
            ADD_UPDATING_COLUMN
        )

        // Map of the migration scripts per database version. NOTE: VERSIONING STARTS AT 1
        val SCRIPTS = mapOf(
            3 to V3_SCRIPTS
        )
    }

    fun createDatabase(db: SQLiteDatabase) {
        db.execSQL(Logs.SQL_CREATE_TABLE)
    }

    /**
     * Only the pairs 1 to 2, 1 to 3 and 2 to 3 do anything. Any other pair, including a downgrade,
     * leaves the table untouched.
     */
    fun upgradeDatabase(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (oldVersion) {
            Version.v1_BASE_VERSION -> {
                if (newVersion == Version.v2_TIMESTAMP_MILLIS) {
                    resetDatabase(db)
                } else if (newVersion == Version.v3_UPLOADING) {
                    resetDatabase(db)
                }
            }
            Version.v2_TIMESTAMP_MILLIS -> {
                if (newVersion == Version.v3_UPLOADING) {
                    runMigrationScripts(db, Logs.V3_SCRIPTS)
                }
            }
        }
    }

    /**
     * Runs the scripts in list order. If any one throws, the table is dropped and recreated, so
     * the effects of earlier scripts and all stored logs are discarded.
     */
    fun runMigrationScripts(db: SQLiteDatabase, scripts: List<String>) {
        try {
            scripts.forEach { script ->
                db.execSQL(script)
            }
        } catch (e: Exception) {
            resetDatabase(db)
        }
    }

    fun dropDatabase(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS " + Logs.TABLE_NAME)
    }

    /**
     * The drop has to come before CREATE TABLE. The ALTER has to follow it because
     * SQL_CREATE_TABLE has no uploading column.
     */
    fun resetDatabase(db: SQLiteDatabase) {
        dropDatabase(db)
        createDatabase(db)
        db.execSQL(Logs.ADD_UPDATING_COLUMN)
    }
}
