/*
 * Defines every action the Miura part of the store can receive, as one sealed hierarchy under
 * Action.Group, so a when over MiuraActions can be checked for completeness. Each action's base
 * class sets how the logger treats it. Actions holding card data, TLVs, PIN data or key files
 * extend ContentOmittedOnLogAction, while routine progress and battery reports use the debug-only
 * base. Actions with no data are plain classes, so two instances never compare equal.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraBatteryStatus
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraP2PEStatus
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.Action

/**
 * What the Miura reader and its service report, and the steps the Miura machine sends itself.
 */
sealed class MiuraActions : Action.Group() {
    // Connection
    class TerminalConnected : Action.FullContentOnLog()
    /**
     * errorMessage may be null.
     */
    data class TerminalDisconnected(val errorMessage: String?) : Action.FullContentOnLog()
    /**
     * isStillPaired defaults to true, so a failure built without it leaves the reader counted as
     * still paired.
     */
    data class TerminalConnectionFailed(val errorMessage: String?, val isStillPaired: Boolean = true) : Action.FullContentOnLog()
    class RestartTerminalStatusChecks : Action.FullContentOnLog()
    data class DeviceCapabilities(val deviceCapabilities: List<OnoMiuraDeviceCapability>) : Action.FullContentOnLog()
    data class GetDeviceCapabilitiesFailed(val reason: String) : Action.FullContentOnLog()
    /**
     * The same isKeyInjectionVerification flag as on MiuraCommands.GetP2PEStatusInfo rides on both
     * the result and the failure. This ties each reply to the kind of request.
     */
    data class P2PEStatusInfo(val p2PEStatus: OnoMiuraP2PEStatus, val isKeyInjectionVerification: Boolean) : Action.FullContentOnLog()
    data class GetP2PEStatusFailed(val reason: String, val isKeyInjectionVerification: Boolean) : Action.FullContentOnLog()
    /**
     * Holds a non-null map, while the listener's onGetPEDConfigInfo may receive null. Whoever
     * builds this action must settle the null case first, and the same holds for BluetoothInfo.
     */
    data class PEDConfigInfo(val pedConfig: Map<String, String>) : Action.FullContentOnLog()
    data class GetPEDConfigFailed(val reason: String) : Action.FullContentOnLog()
    /**
     * Battery reports extend the debug-only base, unlike the other query results.
     */
    data class BatteryStatusInfo(val batteryStatus: OnoMiuraBatteryStatus) : Action.LoggedOnDebugOnlyFullContent()
    data class GetBatteryStatusFailed(val reason: String) : Action.FullContentOnLog()
    data class BluetoothInfo(val bluetoothInfo: Map<String, String>) : Action.FullContentOnLog()
    data class GetBluetoothInfoFailed(val reason: String) : Action.FullContentOnLog()
    data class SoftwareInfo(val miuraOS: OnoMiuraOS, val miuraMPI: OnoMiuraMPI) : Action.FullContentOnLog()
    data class GetSoftwareInfoFailed(val reason: String) : Action.FullContentOnLog()

    // Reader events
    data class KeyPressed(val button: OnoMiuraButton) : Action.FullContentOnLog()
    /**
     * Stands in for KeyPressed when there is no OnoMiuraButton, since KeyPressed needs a non-null
     * button; only the raw key index is kept.
     */
    data class UnknownKeyPressed(val keyIndex: Int) : Action.FullContentOnLog()
    data class KeypadStatus(val isEnabled: Boolean) : Action.FullContentOnLog()
    /**
     * Only the card status is passed to the omitted-content base. CardSwiped holds the same type
     * and passes nothing.
     */
    data class CardData(val onoMiuraCardData: OnoMiuraCardData) : Action.ContentOmittedOnLogAction(onoMiuraCardData.cardStatus)
    class CardDataEventsEnabled : Action.FullContentOnLog()
    class ProcessTransactionCardData : Action.FullContentOnLog()
    data class DeviceStatusChange(val deviceStatus: MiuraDeviceStatus, val message: String) : Action.FullContentOnLog()
    data class TextDisplayedSuccessfully(val shownText: OnoMiuraText) : Action.LoggedOnDebugOnlyFullContent()
    data class TextDisplayFailed(val text: OnoMiuraText) : Action.FullContentOnLog()

    // Key injection
    data class RkiFiles(val rkiRequestData: SensitiveMap) : Action.ContentOmittedOnLogAction()
    /**
     * Key files travel as a SensitiveMap under the omitted-content base. The file actions below
     * count files as fileNumber out of totalNumberOfFiles.
     */
    class KeyInjectionSuccessful : Action.FullContentOnLog()
    data class GettingFileFromPed(val fileName: String, val fileNumber: Int, val totalNumberOfFiles: Int) : Action.FullContentOnLog()
    /**
     * Progress extends the debug-only base, while getting and writing a file are logged in full.
     */
    data class GetFileProgress(val fileName: String, val progress: Float, val fileNumber: Int, val totalNumberOfFiles: Int) : Action.LoggedOnDebugOnlyFullContent()
    data class WritingFileToPed(val fileName: String, val fileSize: Int, val fileNumber: Int, val totalNumberOfFiles: Int) : Action.FullContentOnLog()

    // Transaction
    data class StartTransaction(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val cardPresentationMode: CardPromptMode
    ) : Action.FullContentOnLog() {
        // Takes amountInCents and currency from the Transaction, so the amount is in cents as in
        // the primary constructor.
        constructor(transaction: Transaction, cardPresentationMode: CardPromptMode) :
            this(transaction.amountInCents, transaction.currency, cardPresentationMode)
    }
    /**
     * transactionError may be null; the card presentation mode that was tried is kept alongside
     * it.
     */
    data class StartTransactionFailed(val cardPresentationMode: CardPromptMode, val transactionError: OnoMiuraTransactionError?) : Action.FullContentOnLog()
    /**
     * Holds a message String, whereas the listener's onAwaitingCard receives a CardPromptMode.
     */
    data class AwaitingCard(val message: String) : Action.FullContentOnLog()
    class ContinueInitialization : Action.FullContentOnLog()
    data class CardSwiped(val onoMiuraCardData: OnoMiuraCardData) : Action.ContentOmittedOnLogAction()
    /**
     * The TLV comes from the listener as a ByteArray and is held here as a SensitiveString;
     * CardInserted does the same for the EMV TLV.
     */
    data class CardTapped(val tlv: SensitiveString) : Action.ContentOmittedOnLogAction()
    data class CardInserted(val tlv: SensitiveString) : Action.ContentOmittedOnLogAction()
    data class EmvFailed(val transactionError: OnoMiuraTransactionError?) : Action.FullContentOnLog()
    /**
     * Both PIN values are nullable.
     */
    data class PinDataProvided(val pinData: SensitiveString?, val pinKsn: SensitiveString?) : Action.ContentOmittedOnLogAction()
    class BypassPinEntry : Action.FullContentOnLog()
    class PinEntryCancelledOrTimeout : Action.FullContentOnLog()
    data class PinEntryFailed(val reason: String) : Action.FullContentOnLog()
    /**
     * A null finalization TLV is allowed; ArpcFailed is the separate failure path.
     */
    data class ArpcProcessResult(val finalizationTlv: SensitiveString?) : Action.ContentOmittedOnLogAction()
    data class ArpcFailed(val transactionError: OnoMiuraTransactionError?) : Action.FullContentOnLog()
    /**
     * transactionStep is nullable.
     */
    data class AbortTransaction(val errorDetails: ErrorDetails, val transactionStep: OnoMiuraTransactionStep?) : Action.FullContentOnLog()
    class TransactionAborted : Action.FullContentOnLog()
    class UnableToAbortTransaction : Action.FullContentOnLog()

    // Tips
    data class TipAmountEntered(val tipAmount: Int) : Action.FullContentOnLog()
    /**
     * The tip is an Int, like the tipAmountInCents the terminal listener reports.
     */
    data class TipRequestAborted(val reason: String) : Action.FullContentOnLog()

    // Service and queue
    data class AsyncProcessException(
        val failedProcessID: MiuraCommandType,
        val failureReason: String,
        val exceptionCause: Throwable? = null
    ) : Action.FullContentOnLog()
    /**
     * Timeouts name the command they concern. MiuraServiceBusy names both the attempted command
     * and the one still running. For AsyncProcessException, exceptionCause defaults to null, so a
     * failure with only a description can still be reported.
     */
    data class MiuraStartTimeout(val command: MiuraCommandType) : Action.FullContentOnLog()
    data class MiuraExecutionTimeout(val command: MiuraCommandType) : Action.FullContentOnLog()
    data class MiuraServiceBusy(val attemptedCommand: MiuraCommandType, val currentCommand: MiuraCommandType) : Action.FullContentOnLog()
}
