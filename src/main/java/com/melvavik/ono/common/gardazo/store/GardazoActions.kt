/*
 * Lists every event the QPOS side sends into the store. The groups are connection and status; the
 * trade steps from the amount request through card, PIN and EMV to the TLVs and result; display;
 * errors; and updates with key injection. Each subclass picks how it is logged through its base
 * class: full content, debug-only logging, or content omitted. In the omitted case, only the
 * constructor argument, if any, goes to the base class.
 */
package com.melvavik.ono.common.gardazo.store

import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.PinEnforcedBy
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.store.Action

/**
 * What the QPOS reader and its service report to GardazoStateMachine.
 */
sealed class GardazoActions : Action.Group() {
    // Connection and status
    class ConnectionInitialized : Action.FullContentOnLog()
    class QuickResetComplete : Action.FullContentOnLog()
    data class BuzzerStatusSet(val isSuccess: Boolean) : Action.FullContentOnLog()
    class ShutdownTimeSet : Action.FullContentOnLog()
    /**
     * The info map uses the keys in GardazoConstants; for example, QPOS_ID maps to the reader's
     * id.
     */
    data class QposIdRetrieved(val info: Map<String, String>) : Action.FullContentOnLog()
    data class QposInfoRetrieved(val info: Map<String, String>, val sdkVersion: String?) : Action.FullContentOnLog()
    /**
     * Holds the same data as QposInfoRetrieved, but its base class logs it only at debug level.
     */
    data class QposTerminalInfoRetrieved(val info: Map<String, String>, val sdkVersion: String?) :
        Action.LoggedOnDebugOnlyFullContent()
    /**
     * Carries the statusCheckId that was given to DelayCheckTerminalStatus. Debug-only logging
     * keeps these repeated checks out of the normal log.
     */
    data class CheckTerminalStatus(val statusCheckId: Int) : Action.LoggedOnDebugOnlyFullContent()
    class RestartTerminalStatusChecks : Action.FullContentOnLog()
    class GotQposComm : Action.FullContentOnLog()

    // Trade
    class SetAmountRequested : Action.FullContentOnLog()
    class AwaitingCard : Action.FullContentOnLog()
    /**
     * tradeData defaults to null, and only presentationMode goes to the log base class.
     */
    data class CardPresented(val presentationMode: PresentationMode, val tradeData: SensitiveMap? = null) :
        Action.ContentOmittedOnLogAction(presentationMode)
    data class CardStillExists(val cardStillPresent: Boolean) : Action.FullContentOnLog()
    data class ChipFallback(val message: String?) : Action.FullContentOnLog()
    data class NfcFallback(val message: String?) : Action.FullContentOnLog()
    /**
     * Only pinEnforcedBy goes to the log base class; tradeData and maskedPan do not.
     */
    data class SwipeRequestPin(
        val tradeData: SensitiveMap?,
        val maskedPan: SensitiveString,
        val pinEnforcedBy: PinEnforcedBy
    ) : Action.ContentOmittedOnLogAction(pinEnforcedBy)
    data class RequestEMVApplication(val emvApplicationsList: List<String>?) : Action.FullContentOnLog()
    class RequestTime : Action.FullContentOnLog()
    data class EnterPin(val isLastPinEntry: Boolean) : Action.FullContentOnLog()
    class TransactionProcessing : Action.FullContentOnLog()

    /**
     * maskedPan is the reader's masked PAN tag (C4) of the TLV, where it has one.
     */
    data class AuthorizationTLV(val authorizationTLV: SensitiveString, val maskedPan: SensitiveString?) :
        Action.ContentOmittedOnLogAction()
    /**
     * isReversalTLV marks a reversal's TLV apart from a normal finalisation. It is the only field
     * passed for logging.
     */
    data class FinalizationTLV(val finalizeTLV: SensitiveString, val isReversalTLV: Boolean) :
        Action.ContentOmittedOnLogAction(isReversalTLV)
    /**
     * Only tvr goes to the log base class; the ICC exception TLV does not.
     */
    data class EmvIccExceptionData(val iccExceptionTlv: SensitiveString?, val tvr: List<String>?) :
        Action.ContentOmittedOnLogAction(tvr)
    /**
     * The result may be null, so handlers need a branch for when no outcome is given.
     */
    data class QposTransactionResult(val transactionResult: OnoQposTransactionResult?) : Action.FullContentOnLog()

    // Display
    data class MessageShown(val isMessageShowing: Boolean) : Action.FullContentOnLog()
    data class MessageTimeout(val message: String, val timeoutInSeconds: Int?) : Action.FullContentOnLog()

    // Errors of the reader and of its command queue
    data class QposError(
        val error: String?,
        val currentlyBusyAction: QposCommandType?,
        val queueError: TerminalError.Queue? = null
    ) : Action.FullContentOnLog()
    /**
     * Names both the command that was refused and the command that was holding the service. The
     * three actions from here down match the three queue-failure constants in QposConstants.
     */
    data class QposServiceBusy(val attemptedCommand: QposCommandType, val currentCommand: QposCommandType) :
        Action.FullContentOnLog()
    data class QposStartTimeout(val command: QposCommandType) : Action.FullContentOnLog()
    data class QposExecutionTimeout(val command: QposCommandType) : Action.FullContentOnLog()

    // Updates and key injection
    data class UpdateFinished(val wasSuccessful: Boolean, val error: String?) : Action.FullContentOnLog()
    /**
     * The base class gets no argument, so none of the key request map is passed for logging.
     */
    data class RkiFiles(val rkiRequestData: SensitiveMap) : Action.ContentOmittedOnLogAction()
    data class GotKeySerialNumbers(val keySerialNumbers: SensitiveMap) : Action.ContentOmittedOnLogAction()
    /**
     * Shares its name with GardazoCommands.SetMasterKey, but it is a separate class in a different
     * sealed group.
     */
    data class SetMasterKey(val keysData: SensitiveMap) : Action.ContentOmittedOnLogAction()
    /**
     * keysData may be null here, unlike in the command of the same name.
     */
    data class UpdateIPEK(val keysData: SensitiveMap?) : Action.ContentOmittedOnLogAction()
    class KeyInjectionSuccessful : Action.FullContentOnLog()
}
