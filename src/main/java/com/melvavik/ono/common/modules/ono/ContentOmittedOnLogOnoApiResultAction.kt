/*
 * An API result action whose log line carries only the given contentForLogging; it classifies HTTP
 * statuses for retries.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.store.Action

abstract class ContentOmittedOnLogOnoApiResultAction(contentForLogging: String) : Action.ContentOmittedOnLogAction(contentForLogging) {
	abstract val httpStatusCode: Int?
	fun hasRetryableError(): Boolean = httpStatusCode?.let { statusCode -> statusCode == -1 || statusCode >= 500 } ?: true
	/**
	 * Same test as hasRetryableError, where null, -1 or 500 and up give true, but 409 also counts:
	 * 409 gives true here and false there.
	 */
	fun voidRetryableError(): Boolean = httpStatusCode?.let { statusCode -> statusCode == -1 || statusCode >= 500 } ?: true ||
			httpStatusCode?.let { statusCode -> statusCode == 409 } ?: false
}
