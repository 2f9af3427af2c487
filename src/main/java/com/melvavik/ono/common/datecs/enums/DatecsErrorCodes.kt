/*
 * Maps numeric status codes to named error values.
 */
package com.melvavik.ono.common.datecs.enums

import java.util.NoSuchElementException

enum class DatecsErrorCodes(val value: Int) {
    DatecsErrNoError(0),
    DatecsErrBusy(38),
    DatecsErrAccept(41),
    DatecsErrNoPaper(48),
    DatecsErrTooHot(49),
    DatecsErrNoConnected(50),
    DatecsErrEndDay(52),
    DatecsErrGeneral(1),
    ;

    companion object {
        /**
         * An unlisted code such as 7 makes first throw, so the catch maps it to DatecsErrGeneral.
         */
        fun fromInt(value: Int) = try {
            DatecsErrorCodes.values().first { it.value == value }
        } catch (e: NoSuchElementException) {
            DatecsErrorCodes.DatecsErrGeneral
        }
    }
}
