/*
 * Enumerates card-terminal failures as ErrorDetails subclasses. Several unrelated causes share
 * TERMINAL_BAD_STATE as their user message: Busy, DeviceReset, InvalidTLV, the Queue variants and
 * UnhandledAction. Other variants take a caller-supplied Translatable. UnhandledAction and
 * UpdateFailed add entries to toMap on top of the parent's map.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.models.rem
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages

sealed class TerminalError(userDescription: Translatable, debuggingInfo: Any?) :
  ErrorDetails(userDescription, debuggingInfo) {
  // ================= [Sealed Classes] ===========================================

  class Busy(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.TERMINAL_BAD_STATE, debuggingInfo)

  class CardNotSupported(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.CARD_NOT_SUPPORTED, debuggingInfo)

  class CardRemoved(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.CARD_REMOVED_ERROR, debuggingInfo)

  class CouldNotReadCard(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.COULD_NOT_READ_CARD, debuggingInfo)

  class DeviceReset(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.TERMINAL_BAD_STATE, debuggingInfo)

  class DidNotReceiveCardReadMode(
    userDescription: Translatable,
    debuggingInfo: Any? = null
  ) :
    TerminalError(userDescription, debuggingInfo)

  class DidNotReceiveTLV(userDescription: Translatable, debuggingInfo: Any? = null) :
    TerminalError(userDescription, debuggingInfo)

  /**
   * Shares TERMINAL_DISCONNECTED with ReleasedConnection, which differs in having no default for
   * debuggingInfo.
   */
  class Disconnected(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.TERMINAL_DISCONNECTED, debuggingInfo)

  class IncorrectTerminalState(
    userDescription: Translatable,
    debuggingInfo: Any? = null
  ) :
    TerminalError(userDescription, debuggingInfo)

  class InvalidTLV(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.TERMINAL_BAD_STATE, debuggingInfo)

  /**
   * Uses the same message as TimedOut.DuringPinEntry.
   */
  class PinTimeout(debuggingInfo: Any? = null) :
    TerminalError(Messages.Error.PIN_TIMEOUT_ERROR, debuggingInfo)

  /**
   * All three queue failures put the failing command into debuggingInfo as a "queueCommand" map.
   * They differ only by type, so callers tell them apart by class.
   */
  sealed class Queue(queueCommand: String) :
    TerminalError(Messages.Error.TERMINAL_BAD_STATE, mapOf("queueCommand" to queueCommand)) {
    class ExecutionTimeout(queueCommand: String) : Queue(queueCommand)
    class ServiceBusy(queueCommand: String) : Queue(queueCommand)
    class StartTimeout(queueCommand: String) : Queue(queueCommand)
  }

  class ReleasedConnection(debuggingInfo: Any?) :
    TerminalError(Messages.Error.TERMINAL_DISCONNECTED, debuggingInfo)

  class SwipeDataMissingMaskedPAN(
    userDescription: Translatable,
    debuggingInfo: Any? = null
  ) :
    TerminalError(userDescription, debuggingInfo)

  class Timeout(userDescription: Translatable, debuggingInfo: Any? = null) :
    TerminalError(userDescription, debuggingInfo)

  /**
   * toMap adds errorMessage and action to the parent's map. On a key clash, these later pairs
   * replace the parent's entries.
   */
  class UnhandledAction(
    val errorMessage: String,
    val action: Action,
    debuggingInfo: Any? = null
  ) :
    TerminalError(Messages.Error.TERMINAL_BAD_STATE, debuggingInfo) {
    // ================= [Overridden Functions] ===================================

    override fun toMap() = super.toMap() + listOf("errorMessage" to errorMessage, "action" to action)
  }

  class Unknown(userDescription: (Translatable), debuggingInfo: Any? = null) :
    TerminalError(userDescription, debuggingInfo)

  /**
   * The nullable description is combined with TERMINAL_UPDATE_FAILED through the rem extension.
   * toMap stores the installation under the key "installationType".
   */
  class UpdateFailed(val installation: String, userDescription: String?, debuggingInfo: Any? = null) :
    TerminalError(
      userDescription.rem(Messages.Error.TERMINAL_UPDATE_FAILED),
      debuggingInfo
    ) {
    // ================= [Overridden Functions] ===================================

    override fun toMap() = super.toMap() + listOf("installationType" to installation)
  }
}
