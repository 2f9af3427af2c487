/*
 * Formats instants as UTC timestamps with millisecond precision and a literal Z suffix, and reads
 * the current epoch time in milliseconds.
 */
package com.melvavik.ono.common.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTime {
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)

    init {
        // Without forcing UTC, the formatter would print local time while still appending the Z
        // suffix.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }
    fun currentWithISO8601(): String {
        return simpleDateFormat.format(Date())
    }

    fun currentWithEpochMillis(): Long {
        return System.currentTimeMillis()
    }

    fun dateStringFrom(milliseconds: Long): String {
        return simpleDateFormat.format(Date(milliseconds))
    }
}
