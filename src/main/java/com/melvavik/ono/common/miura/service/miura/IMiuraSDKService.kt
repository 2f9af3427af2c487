/*
 * Declares the Miura terminal operations on top of the queue contract of ISDKService, grouped as
 * connection events, device queries and updates, transaction steps, and tip prompts. Every method
 * except getDeviceName returns Unit, so any outcome must reach callers through some other channel,
 * such as the two callbacks of hardResetAndReconnectDevice.
 */
package com.melvavik.ono.common.miura.service.miura

import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.queue.ISDKService

interface IMiuraSDKService : ISDKService {
    // region Handle Device Connection Events.
    fun registerEventHandlers()

    fun setConnector(terminalAddress: String)

    fun unregisterDeviceConnectionListeners()

    fun enableKeypad()
    //endregion

    // region Device Related Functions
    fun getDeviceName(): String

    fun getDeviceCapabilities()

    fun getBatteryStatus()

    fun getBluetoothInfo()

    fun getSoftwareInfo()

    fun displayText(
        miuraText: OnoMiuraText,
        clearCommandAfterExecution: MiuraCommandType
    )

    /**
     * os may be null; UpdateUtils.mapUpdateTypeToFilename, which takes the same type, then picks
     * the non-test file names. downloadedFiles holds raw bytes keyed by a String.
     */
    fun performUpdate(
        availableUpdate: AvailableUpdate,
        downloadedFiles: Map<String, ByteArray>,
        os: OnoMiuraOS?
    )

    fun getP2PEStatus(isKeyInjectionVerification: Boolean)

    fun getPEDConfig()

    fun getDeviceP2PEFiles()

    fun cardStatus(status: Boolean, commandType: MiuraCommandType)

    fun transactionCompleted()

    /**
     * onReconnect and onDisconnected are the two possible outcomes; MiuraCommandDriver passes the
     * HardReset command's dispatchOnReconnect and dispatchOnDisconnected here.
     */
    fun hardResetAndReconnectDevice(onReconnect: (() -> Unit), onDisconnected: () -> Unit)
    //endregion

    //region Open & Close
    fun openSession(serialNumber: String, address: String)

    fun closeSession()

    fun startContactTransaction(
        displayMessage: OnoMiuraText,
        cardPresentationMode: CardPromptMode,
        timeoutMillis: Long
    )

    /**
     * Takes the amount and currency code as Int, while doEMV and askForPin take a Long amount and
     * an OnoCurrency, so callers must convert between the two forms.
     */
    fun startContactlessTransaction(
        transactionAmount: Int,
        currencyCode: Int,
        cardPresentationMode: CardPromptMode
    )

    fun doEMV(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency
    )

    fun askForPin(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        onoMiuraCardData: OnoMiuraCardData,
        topLineLabel: String
    )

    fun processARPC(arpc: SensitiveString)

    fun injectKeys(keyInjectionDataMap: SensitiveMap)


    /**
     * finalizeTransaction decides whether the transaction is also closed
     * out.
     */
    fun abortTransaction(
        errorDetails: ErrorDetails,
        finalizeTransaction: Boolean
    )

    //endregion

    // region Tips
    fun doYouWantToTipPrompt(promptMessage: OnoMiuraText)

    /**
     * Each parameter has a data key of the same name in TippingSettings, from
     * TOP_LINE_PROMPT_INDEX to NUMBER_PLACEHOLDER.
     */
    fun askForTipAmount(
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    )
    // endregion
}
