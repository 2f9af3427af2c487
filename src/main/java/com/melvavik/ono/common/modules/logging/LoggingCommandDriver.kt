/*
 * Routes logging commands from the store to an ILogger, one logger call per command. Any other
 * command goes to unhandledOrIgnored with LoggingCommands as the expected group.
 */
package com.melvavik.ono.common.modules.logging

import com.melvavik.ono.common.logging.ILogger
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class LoggingCommandDriver(private val logger: ILogger) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        // UploadLogs passes the level's value with two nulls, and UploadLogsInRange passes the
        // dates and the level's value. UploadCurrentBillIdLog gets the level itself.
        when (command) {
            is LoggingCommands.ClearLogs -> logger.clearAll()
            is LoggingCommands.SetLogUUID -> logger.setClientBillIdentifier(command.logUUID)
            is LoggingCommands.UploadLogs ->
                logger.uploadLogFile(command.logUUID, command.logLevel.value, null, null)
            is LoggingCommands.UploadLogsInRange ->
                logger.uploadLogsInRange(command.startDate, command.endDate, command.logLevel.value)
            is LoggingCommands.UploadCurrentBillIdLog -> logger.uploadCurrentBillIdLog(command.logLevel)
            else -> unhandledOrIgnored(command, LoggingCommands::class)
        }
    }
}
