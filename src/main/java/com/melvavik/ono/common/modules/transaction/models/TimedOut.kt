/*
 * Classifies timeouts by the transaction stage in which they happened. Each variant fixes its own
 * user message and requires debuggingInfo, which has no default. Unknown covers timeouts outside
 * the named stages.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages

sealed class TimedOut(userDescription: Translatable, debuggingInfo: Any?) :
  ErrorDetails(userDescription, debuggingInfo) {
  // ================= [Sealed Classes] ===========================================

  class AwaitingCard(debuggingInfo: Any?) :
    TimedOut(Messages.Error.CARD_NOT_PRESENTED_IN_TIME, debuggingInfo)

  class DuringApplicationSelection(debuggingInfo: Any?) :
    TimedOut(Messages.Error.APP_SELECTION_TIMEOUT_ERROR, debuggingInfo)

  class DuringCancellation(debuggingInfo: Any?) :
    TimedOut(Messages.Error.CANCEL_TIMEOUT_ERROR, debuggingInfo)

  class DuringPinEntry(debuggingInfo: Any?) :
    TimedOut(Messages.Error.PIN_TIMEOUT_ERROR, debuggingInfo)

  /**
   * Reports NO_SIGNATURE_PROVIDED rather than a timeout-specific message.
   */
  class DuringSignature(debuggingInfo: Any?) :
    TimedOut(Messages.Error.NO_SIGNATURE_PROVIDED, debuggingInfo)

  class DuringStartTransaction(debuggingInfo: Any?) :
    TimedOut(Messages.Error.START_TRANSACTION_TIMEOUT_ERROR, debuggingInfo)

  class Unknown(debuggingInfo: Any?) :
    TimedOut(Messages.Error.UNKNOWN_TIMEOUT, debuggingInfo)
}
