/*
 * Printer commands: print a receipt, logged only by request id, or check the printer status,
 * logged in full.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.store.Command

sealed class OnoPrinterCommands : Command.Group() {
    data class PrintReceipt(val printRequest: OnoPrintRequest) : Command.ContentOmittedOnLogCommand("requestId=${printRequest.id}")
    object CheckPrinterStatus : Command.FullContentOnLog()
}
