/*
 * Error details for a declined transaction. One subclass covers a plain decline and the other
 * wraps an earlier error together with a state that was not final.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.utils.Messages

sealed class Declined(userDescription: Translatable, debuggingInfo: Any?) :
    ErrorDetails(userDescription, debuggingInfo) {
    /**
     * A null userDescription falls back to the default card-or-terminal decline message.
     */
    class ByTerminalOrCard(debuggingInfo: Any? = null, userDescription: Translatable? = null) :
        Declined(userDescription = userDescription ?: Messages.Error.TRANSACTION_DECLINED_BY_CARD_OR_TERMINAL,
            debuggingInfo = debuggingInfo)

    class WithNonFinalState(val nonFinalState: TransactionState?, val originalError: ErrorDetails,  debuggingInfo: Any? = null) :
        Declined(userDescription = Messages.Error.TRANSACTION_DECLINED, debuggingInfo = debuggingInfo) {

        /**
         * The base map is extended here. The debugging-info key is replaced with the raw object
         * instead of its string form, and the original error is nested as its own map. A null
         * state is stored as null.
         */
        override fun toMap(): Map<String, Any?> {

            return super.toMap() + mapOf(
                ToMapKeys.DEBUGGING_INFO to debuggingInfo,
                "nonFinalState" to nonFinalState?.name,
                "originalError" to originalError.toMap()
            )
        }
    }
}
