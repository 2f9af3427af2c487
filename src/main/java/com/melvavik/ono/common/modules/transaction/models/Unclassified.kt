package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages

/**
 * Error details that have not been classified more specifically
 */
sealed class Unclassified(
    userDescription: Translatable,
    debuggingInfo: Any? = null
) : ErrorDetails(userDescription, debuggingInfo) {
    /**
     * The workflow was aborted
     */
    class Aborted(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : Unclassified(
        userDescription,
        debuggingInfo
    )

    /**
     * The workflow failed
     */
    class Failed(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ): Unclassified(
        userDescription,
        debuggingInfo
    )

    /**
     * Finalization failed
     */
    class FinalizeFailed(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : Unclassified(
        userDescription,
        debuggingInfo
    )

    /**
     * We expected to have an API interface
     * But it was null
     */
    class NullApiInterface(targetInterface: String) : Unclassified(
        Messages.Error.NULL_API_INTERFACE,
        mapOf("targetInterface" to targetInterface)
    )

    /**
     * The transaction finished with an error
     */
    class TransactionError(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : Unclassified(
        userDescription,
        debuggingInfo
    )

    /**
     * errorName keeps the sealed parent, so this reports as "Unclassified.Unknown", distinct from
     * "TransactionErrorDetails.Unknown". Likewise, the nested TransactionError reports as
     * "Unclassified.TransactionError" and is a different class from the top-level TransactionError
     * model.
     */
    class Unknown(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : Unclassified(
        userDescription,
        debuggingInfo
    )
}
