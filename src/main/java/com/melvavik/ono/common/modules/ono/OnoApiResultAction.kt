/*
 * An API result action logged in full; here a null status is not retryable, and only -1 or 500 and
 * above is.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.store.Action

abstract class OnoApiResultAction : Action.FullContentOnLog() {
	abstract val httpStatusCode: Int?
	fun hasRetryableError(): Boolean = httpStatusCode != null && (httpStatusCode == -1 || httpStatusCode!! >= 500)
}
