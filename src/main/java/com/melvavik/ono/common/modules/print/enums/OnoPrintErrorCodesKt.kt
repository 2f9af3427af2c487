/*
 * Converts an error code into its printer status; together with fromInt, a raw integer such as
 * 1101 becomes OutOfPaper.
 */
package com.melvavik.ono.common.modules.print.enums

internal fun OnoPrintErrorCodes.toPrinterStatus(): OnoPrinterStatus =
    when (this) {
        // DATA_FAULT has no status object of its own, so it becomes OtherError with a fixed
        // message.
        OnoPrintErrorCodes.DATA_FAULT -> OnoPrinterStatus.OtherError("Missing or malformed data")
        OnoPrintErrorCodes.OUT_OF_PAPER -> OnoPrinterStatus.OutOfPaper
        OnoPrintErrorCodes.OVERHEATING -> OnoPrinterStatus.OverHeating
        OnoPrintErrorCodes.BUSY -> OnoPrinterStatus.Busy
        OnoPrintErrorCodes.FAULTY -> OnoPrinterStatus.Faulty
        OnoPrintErrorCodes.NO_DEVICE -> OnoPrinterStatus.NoDevice
        OnoPrintErrorCodes.TIMEDOUT -> OnoPrinterStatus.TimedOut
        OnoPrintErrorCodes.UNKNOWN -> OnoPrinterStatus.Unknown
    }
