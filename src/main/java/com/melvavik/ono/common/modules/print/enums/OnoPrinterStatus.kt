/*
 * Models the states a printer can report: singleton objects for fixed states, plus two data
 * classes that carry an error message or a raw status number.
 */
package com.melvavik.ono.common.modules.print.enums

sealed class OnoPrinterStatus {

    object PrintRequested : OnoPrinterStatus()
    object CheckingStatus : OnoPrinterStatus()
    object NoDevice : OnoPrinterStatus()
    object Faulty : OnoPrinterStatus()
    object Busy : OnoPrinterStatus()
    object Ready : OnoPrinterStatus()
    object OutOfPaper : OnoPrinterStatus()
    object OverHeating : OnoPrinterStatus()
    object Printing : OnoPrinterStatus()
    object TimedOut : OnoPrinterStatus()
    object PrintingComplete : OnoPrinterStatus()
    object Unknown : OnoPrinterStatus()

    /**
     * Unlike the singletons, these two compare by payload, so two OtherError values with the same
     * message are equal.
     */
    data class OtherError(val message: String?) : OnoPrinterStatus()
    data class OtherErrorCode(val status: Int?) : OnoPrinterStatus()

    /**
     * Gives the singletons their bare name, so Busy prints as Busy; the data classes still
     * generate their own toString with the payload, because this override is not final.
     */
    override fun toString(): String = this::class.simpleName ?: super.toString()
}
