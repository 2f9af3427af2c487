/*
 * Declares the callbacks a Miura device service calls as the reader connects, answers status
 * queries, shows text, reads cards and PINs, takes tips and loads software or key files. An
 * implementation is a Dispatcher built from the dispatch function given to the constructor, so it
 * has a way to send store actions. Most queries come as a pair: a success callback with the data
 * and a Failed callback with only a reason string.
 */
package com.melvavik.ono.common.miura.service.miura

import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher
import com.melvavik.ono.common.timer.ITimerJob

/**
 * The callbacks through which the device service reports what the reader did.
 */
@Suppress("TooManyFunctions")
abstract class OnoMiuraListenerProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch) {
    abstract fun terminalConnected()
    abstract fun terminalDisconnected()
    abstract fun terminalConnectingMessageUpdated(connectingMessage: String)
    /**
     * isConnected carries the outcome; errorMessage is nullable, so it is no reliable sign of
     * failure on its own.
     */
    abstract fun onOpenSessionComplete(isConnected: Boolean, errorMessage: String?)

    /**
     * The Bluetooth and PED config callbacks may receive null maps, while
     * MiuraActions.BluetoothInfo and PEDConfigInfo hold non-null maps.
     */
    abstract fun onGetSoftwareInfo(miuraOS: OnoMiuraOS, miuraMPI: OnoMiuraMPI)
    abstract fun onGetSoftwareInfoFailed(reason: String)
    abstract fun onGetBatteryStatusInfo(chargingStatus: Int, batteryLevel: Int)
    abstract fun onGetBatteryStatusInfoFailed(reason: String)
    abstract fun onGetBluetoothInfo(bluetoothInfo: Map<String, String>?)
    abstract fun onGetBluetoothInfoFailed(reason: String)
    abstract fun onGetDeviceCapabilities(deviceCapabilities: List<OnoMiuraDeviceCapability>)
    abstract fun onGetDeviceCapabilitiesFailed(reason: String)
    /**
     * The three readiness flags are each nullable. The non-null isKeyInjectionVerification flag
     * also reaches the failure callback, so a check made during key injection can be told apart
     * from a plain status query.
     */
    abstract fun onGetP2PEStatusInfo(isInitialized: Boolean?, isPinReady: Boolean?, isSREDReady: Boolean?, isKeyInjectionVerification: Boolean)
    abstract fun onGetP2PEStatusInfoFailed(reason: String, isKeyInjectionVerification: Boolean)
    abstract fun onGetPEDConfigInfo(versionMap: Map<String, String>?)
    abstract fun onGetPEDConfigInfoFailed(reason: String)

    /**
     * Success and failure receive exactly the same two arguments, the command type and the text
     * that was to be shown.
     */
    abstract fun onTextDisplayed(clearCommandAfterExecution: MiuraCommandType, shownMessage: OnoMiuraText)
    abstract fun onTextDisplayedFailed(clearCommandAfterExecution: MiuraCommandType, shownMessage: OnoMiuraText)
    abstract fun onDeviceStatusChanged(miuraDeviceStatus: MiuraDeviceStatus, statusText: String)
    /**
     * pressedButton may be null while keyIndex is always given. MiuraActions has KeyPressed with a
     * non-null button and UnknownKeyPressed with only the index for that case.
     */
    abstract fun onKeyPressed(pressedButton: OnoMiuraButton?, keyIndex: Int)
    abstract fun keypadStatus(isEnabled: Boolean)
    abstract fun onCardDataProvided(onoMiuraCardData: OnoMiuraCardData)
    /**
     * Hands over a timer job instead of reporting a reader event.
     */
    abstract fun setInsertOrSwipeTimeoutTimer(timerJob: ITimerJob)

    /**
     * Card data from a tap or insert arrives here as raw ByteArray TLVs. MiuraActions.CardTapped
     * and CardInserted hold them as SensitiveString.
     */
    abstract fun onAwaitingCard(cardPresentationMode: CardPromptMode)
    abstract fun onCardTapped(nfcAuthorizationTLV: ByteArray)
    abstract fun onStartTransactionFailed(cardPresentationMode: CardPromptMode, transactionError: OnoMiuraTransactionError?)
    abstract fun onCardInserted(emvAuthorizationTLV: ByteArray)
    abstract fun onEMVFailed(transactionError: OnoMiuraTransactionError?)
    abstract fun onByPassPinEntry()
    /**
     * The PIN data and its key serial number are both nullable.
     */
    abstract fun onPinDataProvided(pinData: SensitiveString?, pinKsn: SensitiveString?)
    abstract fun onPinEntryCancelledOrTimeout()
    abstract fun onPinEntryFailed(reason: String)
    /**
     * finalizationTLV may be null even on this success path; failure has its own callback.
     */
    abstract fun onProcessARPC(finalizationTLV: ByteArray?)
    abstract fun onProcessARPCFailed(transactionError: OnoMiuraTransactionError?)
    abstract fun onAbortTransaction()
    abstract fun onUnableToAbortTransaction()
    abstract fun tipAmountEntered(amount: Int)

    abstract fun onUpdateFinished(availableUpdate: AvailableUpdate, wasSuccessful: Boolean, errorMessage: String?)
    /**
     * Files are counted as fileNumber out of totalNumberOfFiles, with progress given as a Float.
     */
    abstract fun onGetPedFileProgress(fileName: String, progress: Float, fileNumber: Int, totalNumberOfFiles: Int)
    abstract fun onGettingPedFile(fileName: String, fileNumber: Int, totalNumberOfFiles: Int)
    abstract fun onWritingPedFile(fileName: String, fileSize: Int, fileNumber: Int, totalNumberOfFiles: Int)
    abstract fun onRkiPedFiles(fileDataMap: Map<String, String>)
    abstract fun onSuccessfulKeyInjection()
    /**
     * A failure while a command ran asynchronously, named by its command type; the cause may be
     * null.
     */
    abstract fun onAsyncProcessException(commandType: MiuraCommandType, exceptionDescription: String, exceptionCause: Throwable?)
}
