/*
 * Error details for a cancelled transaction, grouped in a sealed class so the kind of cancellation
 * can be told apart by type.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages

sealed class Cancelled(userDescription: Translatable, debuggingInfo: Any?) :
    ErrorDetails(userDescription, debuggingInfo) {
    class OnPOS(debuggingInfo: String) : Cancelled(Messages.Error.TRANSACTION_CANCELLED_BY_USER, debuggingInfo)
    class OnTerminal(debuggingInfo: String) : Cancelled(Messages.Error.TRANSACTION_CANCELLED_BY_USER, debuggingInfo)
    /**
     * The user sees the generic unknown-error message. The debug map records which component
     * cancelled and why, and the reason may be null.
     */
    class DueToError(cancellingComponentName: String, cancelReason: String?) :
        Cancelled(debuggingInfo = mapOf("cancelledBy" to cancellingComponentName, "cancelReason" to cancelReason),
            userDescription = Messages.Error.UNKNOWN_ERROR_OCCURRED)
}
