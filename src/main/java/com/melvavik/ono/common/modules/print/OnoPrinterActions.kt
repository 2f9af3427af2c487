/*
 * Actions of the printer flow. All are logged in full except Print, whose log shows only the
 * request id. CheckPrinterStatusTimeout is a plain class, so each scheduled instance differs from
 * the others.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.store.Action

sealed class OnoPrinterActions : Action.Group() {
    data class Print(val printRequest: OnoPrintRequest) : Action.ContentOmittedOnLogAction("requestId=${printRequest.id}")
    object PrintStarted : Action.FullContentOnLog()
    data class PrintFinished(val result: OnoPrintResult) : Action.FullContentOnLog()

    object CheckPrinterStatus : Action.FullContentOnLog()
    class CheckPrinterStatusTimeout : Action.ScheduledAction("FromCoreByOnoSDK")
    data class PrinterStatus(val status: OnoPrinterStatus) : Action.FullContentOnLog()
}
