/*
 * Sealed error subtypes of ErrorDetails, each handing a translatable user message and optional
 * debugging info to the base constructor, with two subtypes fixing their own message.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages

sealed class RKIError(
    userDescription: Translatable,
    debuggingInfo: Any?
) : ErrorDetails(userDescription, debuggingInfo) {

    /**
     * See also [TerminalDisconnected] and [NullTerminal]
     */
    class DifferentTerminalExpected(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : RKIError(userDescription, debuggingInfo)

    /**
     * See [DifferentTerminalExpected]
     */
    class NullTerminal(
        debuggingInfo: Any? = null
    ) : RKIError(userDescription = Messages.Error.NULL_TERMINAL, debuggingInfo)

    /**
     * Callers supply the message, and debugging info defaults to null.
     */
    class P2PEError(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : RKIError(userDescription, debuggingInfo)

    class TerminalDisconnected(
        debuggingInfo: Any? = null
    ) : RKIError(userDescription = Messages.Terminal.RKI.TERMINAL_DISCONNECTED,
        debuggingInfo)

    /**
     * Unlike the other subtypes, debuggingInfo has no default here, so callers must pass it
     * explicitly, even if null.
     */
    class Unknown(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : RKIError(userDescription, debuggingInfo)
}
