/*
 * Commands of the logging group: clear logs, set a log UUID, and upload logs by UUID, by a
 * start/end range, or for the current bill id, at a chosen LogLevel.
 */
package com.melvavik.ono.common.modules.logging

import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.store.Command

sealed class LoggingCommands : Command.Group() {
	class ClearLogs : Command.LoggedOnDebugOnlyFullContent()
	data class SetLogUUID(
		val logUUID: String
	) : Command.LoggedOnDebugOnlyFullContent()
	data class UploadLogs(
		val logUUID: String,
		val logLevel: LogLevel
	) : Command.LoggedOnDebugOnlyFullContent()
	data class UploadLogsInRange(
		val startDate: Long,
		val endDate: Long,
		val logLevel: LogLevel
	) : Command.LoggedOnDebugOnlyFullContent()
	/**
	 * Only this command derives from FullContentOnLog instead of the debug-only base.
	 */
	data class UploadCurrentBillIdLog(
		val logLevel: LogLevel
	) : Command.FullContentOnLog()
}
