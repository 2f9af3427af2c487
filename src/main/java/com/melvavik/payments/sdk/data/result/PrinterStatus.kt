/*
 * Converts printer states from the Ono print module into this SDK's own sealed hierarchy, which
 * PrintResult exposes. Most states are singleton objects, and only the two error cases carry a
 * code or a message.
 */
package com.melvavik.payments.sdk.data.result

import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus

/**
 * PrinterStatus is a sealed class that represents the different states the printer can be in.
 */
sealed class PrinterStatus {

    fun fromOnoPrintStatus(
        printStatus: OnoPrinterStatus
    ): PrinterStatus {
        // This when is an expression with no else branch, so it must cover every OnoPrinterStatus
        // case, and adding a case there breaks compilation until it is mapped here.
        return when (printStatus) {
            is OnoPrinterStatus.Ready -> Ready
            is OnoPrinterStatus.Printing -> Printing
            is OnoPrinterStatus.OutOfPaper -> OutOfPaper
            is OnoPrinterStatus.OverHeating -> OverHeating
            is OnoPrinterStatus.Busy -> Busy
            is OnoPrinterStatus.Faulty -> Faulty
            is OnoPrinterStatus.NoDevice -> NoDevice
            is OnoPrinterStatus.Unknown -> Unknown
            is OnoPrinterStatus.CheckingStatus -> CheckingStatus
            is OnoPrinterStatus.PrintRequested -> PrintRequested
            is OnoPrinterStatus.PrintingComplete -> PrintingComplete
            is OnoPrinterStatus.OtherErrorCode -> OtherErrorCode(printStatus.status)
            is OnoPrinterStatus.OtherError -> OtherError(printStatus.message)
            is OnoPrinterStatus.TimedOut -> TimedOut
        }
    }

    override fun toString(): String {
        // Objects print their bare class name, e.g. OutOfPaper, and anonymous subclasses have no
        // simple name, so they fall back to the default.
        return this::class.simpleName ?: super.toString()
    }

    object CheckingStatus : PrinterStatus()

    object PrintRequested : PrinterStatus()
    object PrintingComplete : PrinterStatus()

    object Ready : PrinterStatus()
    object Printing : PrinterStatus()
    object OutOfPaper : PrinterStatus()
    object OverHeating : PrinterStatus()
    object Busy : PrinterStatus()
    object Faulty : PrinterStatus()
    object NoDevice : PrinterStatus()
    object Unknown : PrinterStatus()
    object TimedOut : PrinterStatus()

    /**
     * The internal constructor keeps the creation of these error states inside this module.
     */
    data class OtherErrorCode internal constructor(val status: Int?) : PrinterStatus()

    data class OtherError internal constructor(val message: String?) : PrinterStatus()

}
