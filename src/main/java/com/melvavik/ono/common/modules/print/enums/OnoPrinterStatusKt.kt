/*
 * Maps a printer status back to an error code, returning null for the non-error states: requested,
 * checking, ready, printing and complete.
 */
package com.melvavik.ono.common.modules.print.enums

internal fun OnoPrinterStatus.toErrorCode(): OnoPrintErrorCodes? =
    when (this) {
        OnoPrinterStatus.Busy -> OnoPrintErrorCodes.BUSY
        OnoPrinterStatus.CheckingStatus -> null
        OnoPrinterStatus.Faulty -> OnoPrintErrorCodes.FAULTY
        is OnoPrinterStatus.OtherError -> OnoPrintErrorCodes.UNKNOWN
        is OnoPrinterStatus.OtherErrorCode -> OnoPrintErrorCodes.UNKNOWN
        OnoPrinterStatus.NoDevice -> OnoPrintErrorCodes.NO_DEVICE
        OnoPrinterStatus.OutOfPaper -> OnoPrintErrorCodes.OUT_OF_PAPER
        OnoPrinterStatus.OverHeating -> OnoPrintErrorCodes.OVERHEATING
        OnoPrinterStatus.Printing -> null
        OnoPrinterStatus.TimedOut -> OnoPrintErrorCodes.TIMEDOUT
        OnoPrinterStatus.Ready -> null
        OnoPrinterStatus.PrintingComplete -> null
        OnoPrinterStatus.Unknown -> OnoPrintErrorCodes.UNKNOWN
        OnoPrinterStatus.PrintRequested -> null
    }
