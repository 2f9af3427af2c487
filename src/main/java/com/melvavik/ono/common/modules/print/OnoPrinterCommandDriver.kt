/*
 * Forwards the two printer commands to the OnoPrinterService, one call each. Any other command
 * goes to unhandledOrIgnored with OnoPrinterCommands as the expected group.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class OnoPrinterCommandDriver(private val printerService: OnoPrinterService) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        when (command) {
            is OnoPrinterCommands.PrintReceipt -> printerService.printReceipt(command.printRequest)
            is OnoPrinterCommands.CheckPrinterStatus -> printerService.checkPrinterStatus()
            else -> unhandledOrIgnored(command, OnoPrinterCommands::class)
        }
    }
}
