/*
 * Translates integer status codes from a Datecs printer into the SDK's printer status and print
 * result types, and computes a one-byte check value over a byte array. Both status methods pass
 * the raw code through DatecsErrorCodes.fromInt first. This keeps them in step: any code that the
 * result mapping treats as a failure wraps the same status that the status mapping returns.
 */
package com.melvavik.ono.common.datecs.util

import com.melvavik.ono.common.datecs.enums.DatecsErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult

internal class DatecsUtil {

    companion object {
        fun statusFromDatecsStatus(status: Int): OnoPrinterStatus {
            return when (DatecsErrorCodes.fromInt(status)) {
                DatecsErrorCodes.DatecsErrNoError -> OnoPrinterStatus.Ready
                DatecsErrorCodes.DatecsErrBusy -> OnoPrinterStatus.Busy
                DatecsErrorCodes.DatecsErrAccept -> OnoPrinterStatus.Printing
                DatecsErrorCodes.DatecsErrNoConnected -> OnoPrinterStatus.NoDevice
                DatecsErrorCodes.DatecsErrNoPaper -> OnoPrinterStatus.OutOfPaper
                DatecsErrorCodes.DatecsErrTooHot -> OnoPrinterStatus.OverHeating
                DatecsErrorCodes.DatecsErrEndDay -> OnoPrinterStatus.PrintingComplete
                else -> OnoPrinterStatus.OtherErrorCode(status)
            }
        }

        /**
         * Returns null for the codes that are not failures (no error, accepted, end of day), so a
         * caller can treat any non-null value as the error to report. Unrecognised codes keep
         * their raw number inside OtherErrorCode.
         */
        fun resultFromDatecsStatus(status: Int): OnoPrintResult? {
            return when (DatecsErrorCodes.fromInt(status)) {
                DatecsErrorCodes.DatecsErrNoError -> null
                DatecsErrorCodes.DatecsErrBusy -> OnoPrintResult.Error(OnoPrinterStatus.Busy)
                DatecsErrorCodes.DatecsErrAccept -> null
                DatecsErrorCodes.DatecsErrNoConnected -> OnoPrintResult.Error(OnoPrinterStatus.NoDevice)
                DatecsErrorCodes.DatecsErrNoPaper -> OnoPrintResult.Error(OnoPrinterStatus.OutOfPaper)
                DatecsErrorCodes.DatecsErrTooHot -> OnoPrintResult.Error(OnoPrinterStatus.OverHeating)
                DatecsErrorCodes.DatecsErrEndDay -> null
                else -> OnoPrintResult.Error(OnoPrinterStatus.OtherErrorCode(status))
            }
        }

        /**
         * XORs every byte into a seed of 0xFF. For bytes 0x01 and 0x02 the value goes 0xFF, then
         * 0xFE, then 0xFC. An empty array returns 0xFF unchanged.
         */
        fun calculateCrc8(data: ByteArray): Byte {
            var crc = 0xFF.toByte()
            var index = 0
            while (index < data.count()) {
                crc = (crc.toInt() xor data[index].toInt()).toByte()
                index += 1
            }

            return crc
        }
    }
}
