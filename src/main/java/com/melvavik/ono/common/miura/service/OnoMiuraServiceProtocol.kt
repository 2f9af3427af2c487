/*
 * Lists what the Miura command driver can ask of the reader, grouped by blank lines: connection,
 * display, device queries and updates, key injection, the transaction flow, tipping, and clearing
 * the command queue. Every method returns Unit, so results and failures reach the store only
 * through actions sent via the Dispatcher base.
 */
package com.melvavik.ono.common.miura.service

import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/**
 * The Miura reader as [com.melvavik.ono.common.miura.store.MiuraCommandDriver] drives it; the
 * results come back as dispatched actions.
 */
@Suppress("TooManyFunctions")
abstract class OnoMiuraServiceProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch) {
    abstract fun connect(terminal: Terminal)
    abstract fun disconnect()
    abstract fun delaySetTerminalAvailable(terminal: Terminal)
    abstract fun unregisterDeviceConnectionListeners()
    /**
     * The caller passes in, up front, the actions to send after a reconnection and those to send
     * after a disconnection, so it decides what follows either outcome.
     */
    abstract fun hardResetAndReconnectDevice(dispatchOnReconnect: List<Action>, dispatchOnDisconnected: List<Action>)

    abstract fun displayText(miuraText: OnoMiuraText)
    abstract fun idleSession(miuraText: OnoMiuraText)
    abstract fun showIdleTextAfterMillis(timeMillis: Long)

    abstract fun getDeviceCapabilities()
    abstract fun getP2PEStatus(isKeyInjectionVerification: Boolean)
    abstract fun getPEDConfig()
    abstract fun getBatteryStatus()
    /**
     * This delay is in seconds, while showIdleTextAfterMillis takes milliseconds. Mixing the two
     * units changes the timing by a factor of 1000.
     */
    abstract fun delayGetDeviceBatteryStatus(delayInSeconds: Int)
    abstract fun getBluetoothInfo()
    abstract fun getSoftwareInfo()
    abstract fun getKeyCheckValues()
    /**
     * os may be null, so an update can start without an OS description.
     */
    abstract fun performUpdate(availableUpdate: AvailableUpdate, os: OnoMiuraOS?)

    abstract fun getDeviceP2PEFiles()
    abstract fun injectKeys(keyInjectionDataMap: SensitiveMap)
    abstract fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?)

    abstract fun enableKeypad()
    abstract fun enableCardDataEvents()
    abstract fun startTransaction(transactionAmount: Long, transactionCurrency: OnoCurrency, cardPresentationMode: CardPromptMode)
    abstract fun doEMV(transactionAmount: Long, transactionCurrency: OnoCurrency)
    abstract fun askForPin(transactionAmount: Long, transactionCurrency: OnoCurrency, onoMiuraCardData: OnoMiuraCardData, topLineLabel: String)
    abstract fun processARPC(arpc: SensitiveString)
    abstract fun abortTransaction(errorDetails: ErrorDetails, finalizeTransaction: Boolean)
    abstract fun transactionCompleted()

    abstract fun doYouWantToTipPrompt(promptMessage: OnoMiuraText)
    /**
     * Takes the three prompt lines as indexes rather than as text, unlike doYouWantToTipPrompt,
     * which takes an OnoMiuraText.
     */
    abstract fun askForTipAmount(
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    )

    /**
     * Internal, so only code in this module can drop a single queued command.
     * clearAllCommandFromQueue, which drops them all, is public and takes a reason.
     */
    internal abstract fun clearCommandFromQueue(command: QueueCommand<IMiuraSDKService, MiuraCommandType>)
    abstract fun clearAllCommandFromQueue(reason: String)
}
