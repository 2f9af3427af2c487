/*
 * Converts log timestamps between text and epoch milliseconds through one lazily created shared
 * instance. Parsing tries the pattern with milliseconds first, falls back to the seconds-only
 * pattern, and logs and returns 0 when both fail. Formatting always writes the millisecond
 * pattern. Both formatters use a fixed locale, so the text does not follow the device default.
 */
package com.melvavik.ono.android.logging.logger

import com.melvavik.ono.common.logging.Logger
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogDateFormat private constructor() {
    val TAG = "OnoSDK> LogDateFormat"


    private val dateFormatterV1: SimpleDateFormat = SimpleDateFormat(TIME_FORMAT_V1, LOCALE_EN_US_POSIX)
    private val dateFormatterV2: SimpleDateFormat = SimpleDateFormat(TIME_FORMAT_V2, LOCALE_EN_US_POSIX)

    fun parse(logDate: String?): Long {
        // A null input gives 0, the same result as a failed parse.
        if (logDate == null) return 0
        var millis: Long = 0
        try {
            millis = dateFormatterV2.parse(logDate)!!.time
        }
        catch (ex: Exception) {
            try {
                // This fallback is reached when the text has no fractional seconds, for example ss
                // followed by a zone rather than ss.SSS followed by a zone.
                millis = dateFormatterV1.parse(logDate)!!.time
            }
            catch (ex2: Exception) {
                val stackTrace = StringWriter().apply {
                    ex2.printStackTrace(PrintWriter(this))
                }.toString()

                Logger.e(TAG, "parse(logDate: $logDate) failed\n$stackTrace")
            }

        }
        return millis
    }

    fun format(millis: Long): String {
        val date = Date(millis)
        return format(date)
    }

    fun format(date: Date): String {
        return dateFormatterV2.format(date)
    }

    companion object {
        val TIME_FORMAT_V1 = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
        val TIME_FORMAT_V2 = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ"
        private val LOCALE_EN_US_POSIX = Locale("en", "US", "POSIX")

        private var INSTANCE: LogDateFormat? = null

        fun getInstance(): LogDateFormat {
            if (INSTANCE == null) {
                synchronized(LogDateFormat::class.java) {
                    INSTANCE = LogDateFormat()
                }
            }
            return INSTANCE!!
        }
    }

}
