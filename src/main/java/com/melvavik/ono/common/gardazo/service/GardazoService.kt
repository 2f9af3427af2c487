/*
 * GardazoService turns terminal requests into commands for a card reader. Each public method wraps
 * a lambda that calls IQposSDKService in a QueueCommand, with a command type and an optional
 * execution timeout, and hands it to qposCommandQueue, which runs it once the service is ready.
 * Results go back to the store through dispatch. Some lambdas clear their own queue entry, either
 * at once or from a timer. Other timers schedule reconnects, status checks and message timeouts.
 * The only state kept here is rkiAvailableUpdate, which performUpdate sets and rkiFinished reads
 * and clears.
 */
package com.melvavik.ono.common.gardazo.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.gardazo.OnoGardazoUtils
import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposEmvOption
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposLcdModeAlign
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionType
import com.melvavik.ono.common.gardazo.store.GardazoActions
import com.melvavik.ono.common.gardazo.store.GardazoCommands
import com.melvavik.ono.common.gardazo.store.TransactionConfig
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.updating.IOnoUpdateService
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.queue.TerminalCommandQueue
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages
import com.melvavik.ono.common.utils.OnoSdkUtils

/**
 * The queue is internal, so other code in the module can reach it directly. The dispatch passed in
 * goes to GardazoServiceProtocol, and the inherited dispatch is what every QueueCommand and timer
 * here uses.
 */
class GardazoService internal constructor(
    internal val qposCommandQueue: TerminalCommandQueue<IQposSDKService, QposCommandType>,
    private val updateService: IOnoUpdateService,
    dispatch: (Action) -> Unit
) : GardazoServiceProtocol(dispatch) {

    /**
     * Prefix for the Logger calls in setAmount and performUpdate.
     */
    val TAG = "OnoSDK> GardazoService>"

    /**
     * Holds an RKI update from the time performUpdate receives it until rkiFinished reports it,
     * and null when no RKI is pending. A second RKI update arriving before rkiFinished overwrites
     * the first.
     */
    var rkiAvailableUpdate: AvailableUpdate? = null

    /**
     * Connecting gets a 20-second execution timeout, the longest of the explicit timeouts in this
     * class (the others are 5000 and 3000). The call's result is returned directly.
     */
    override fun connectTerminal(
        address: String
    ) = qposCommandQueue.performActionOnServiceWhenReady(
        QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.CONNECT_TERMINAL,
            connectTerminalAction(address),
            executionTimeoutMillis = 20000
        )
    )

    override fun quickReset() {
        // Clear the terminal commands queue before resetting
        clearAllQposCommands()

        // The queue was emptied just above, so commands enqueued before this call no longer sit
        // ahead of the reset.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.QUICK_RESET,
                quickResetAction
            )
        )
    }

    override fun reconnectAfterDelay(delay: Long, terminal: Terminal) {
        // The queue is not used here. After the delay, a ConnectTerminal command goes through the
        // store, so the reconnect follows the same path as any other connect request.
        OnoSDK.timerFactory().startTimer(runAfter = delay,
        block = { dispatch(TerminalCommands.ConnectTerminal(terminal)) })
    }

    override fun setBuzzerStatus(enableSound: Boolean) {
        // The Boolean becomes 1 or 0 in setBuzzerStatusAction, and the command has a 5-second
        // execution timeout.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch, qposCommandQueue.sdkServiceTag, QposCommandType.SET_BUZZER_STATUS,
                setBuzzerStatusAction(enableSound),
                executionTimeoutMillis = 5000
            )
        )
    }

    override fun setShutdownTime(shutdownTime: Int) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch, qposCommandQueue.sdkServiceTag, QposCommandType.SET_SHUTDOWN_TIME,
                setShutdownTimeAction(shutdownTime)
            )
        )
    }

    override fun getTerminalInfo() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.GET_TERMINAL_INFO,
                getTerminalInfoAction
            )
        )
    }

    /**
     * Nothing is enqueued here. The statusCheckId is carried unchanged into the
     * CheckTerminalStatus action that is dispatched once the delay ends.
     */
    override fun delayCheckTerminalStatus(delay: Long, statusCheckId: Int) {
        // Check the terminal status after the delay
        OnoSDK.timerFactory().startTimer(
            runAfter = delay,
            block = { dispatch(GardazoActions.CheckTerminalStatus(statusCheckId)) }
        )
    }

    /**
     * This sends the same getQposInfo call as getTerminalInfo, under a different command type and
     * with a 3-second execution timeout.
     */
    override fun checkTerminalStatus() = qposCommandQueue.performActionOnServiceWhenReady(
        QueueCommand(
            dispatch, qposCommandQueue.sdkServiceTag, QposCommandType.GET_TERMINAL_STATUS,
            checkTerminalStatusAction,
            executionTimeoutMillis = 3000
        )
    )

    override fun getTerminalId() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.GET_QPOS_ID,
                getTerminalIdAction
            )
        )
    }

    override fun disconnect() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.DISCONNECT_TERMINAL,
                disconnectAction
            )
        )
    }

    override fun doTrade(
        transaction: Transaction,
        transactionConfig: TransactionConfig,
        cardPromptMode: CardPromptMode,
        keyIndex: Int,
        ) {
        // No executionTimeoutMillis is given, so QueueCommand's default applies to the trade.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.DO_TRADE,
                doTradeAction(transaction, transactionConfig, cardPromptMode, keyIndex)
            )
        )
    }

    override fun requestPin(maskedPan: SensitiveString, timeout: Int, keyIndex: Int) {

        // The timeout argument goes to the reader's requestPin. The queue command gets an explicit
        // null in place of its default execution timeout.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.REQUEST_PIN,
                requestPinAction(maskedPan, timeout, keyIndex),
                executionTimeoutMillis = null
            )
        )
    }

    override fun setAmount(amountInCents: Long, currency: OnoCurrency) {
        Logger.d(TAG, "setAmount: amountInCents = $amountInCents, currencyCode = $currency")
        // The currency is mapped to the code string the reader expects, while the currency's
        // symbol is sent separately in setAmountAction.
        val currencyCodeStr = OnoGardazoUtils.currencyCode(currency)
        // Every amount is set as a GOODS transaction with a cashback of "0".
        val transactionType = OnoQposTransactionType.GOODS
        val cashbackAmount = "0"

        // The amount stays in minor units as a base-10 string with no decimal point; for example,
        // 1250 cents becomes "1250".
        val amount = amountInCents.toString(10)
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch, qposCommandQueue.sdkServiceTag, QposCommandType.SET_TRADE_AMOUNT,
                setAmountAction(
                    currency, amount, cashbackAmount,
                    currencyCodeStr, transactionType, true
                )
            )
        )
    }

    override fun doEMV(presentationMode: PresentationMode) {
        // The EMV run always starts with the START_WITH_FORCE_ONLINE option from doEMVAction.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(dispatch, qposCommandQueue.sdkServiceTag, QposCommandType.DO_EMV_APP,
                doEMVAction)
        )
    }

    override fun setTime() {
        // Send the SetTime command to the Gardazo sdk
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.GET_TERMINAL_TIME,
                {
                    // Although the command type is GET_TERMINAL_TIME, the lambda sends the time to
                    // the reader.
                    it.sendTime()
                    // The lambda removes its own queue entry right after sendTime returns, rather
                    // than leaving it to be cleared elsewhere.
                    qposCommandQueue.clearIfAction(QposCommandType.GET_TERMINAL_TIME)
                },
            )
        )
    }

    override fun fetchNFCBatchData() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.GET_NFC_BATCH_DATA,
            {
                // Only a String under the "tlv" key counts. A missing key or a value of another
                // type takes the error branch.
                val tlvValue = it.nfcBatchData()["tlv"] as? String
                if (tlvValue != null) {
                    // The TLV is wrapped as a SensitiveString before it is dispatched, and the
                    // second argument is null.
                    dispatch(GardazoActions.AuthorizationTLV(SensitiveString(tlvValue), null))
                } else {
                    // With no TLV, the transaction fails with DidNotReceiveTLV tagged as GARDAZO,
                    // and no AuthorizationTLV is sent.
                    dispatch(TransactionActions.TransactionErrorOccurred(
                        TerminalError.DidNotReceiveTLV("We did not receive TLV from the NFC batch data from the QPOS".unaryMinus(),
                        null),
                        Manufacturer.GARDAZO
                    ))
                }
                // The entry is cleared after either dispatch, so both branches free the queue.
                qposCommandQueue.clearIfAction(QposCommandType.GET_NFC_BATCH_DATA)
            }
        ))
    }

    override fun discardNFCBatchData(message: String) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.GET_NFC_BATCH_DATA,
            {
                // The batch data is read and thrown away. This uses the same command type as
                // fetchNFCBatchData, so the two can't run side by side.
                it.nfcBatchData()
                qposCommandQueue.clearIfAction(QposCommandType.GET_NFC_BATCH_DATA)
                // The entry is cleared before this dispatch, unlike in fetchNFCBatchData, so the
                // GET_NFC_BATCH_DATA entry is already gone when NfcFallback is dispatched.
                dispatch(GardazoActions.NfcFallback(message))
            }
        ))
    }

    /**
     * The emvOption integer is passed unchanged to selectEmvApp as the chosen application.
     */
    override fun submitEMVOption(emvOption: Int) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.EMV_APP_SELECTED,
            submitEMVOptionAction(emvOption))
        )
    }

    /**
     * The ARPC stays wrapped until submitARPCAction unwraps .value for the reader call.
     */
    override fun submitARPC(arpc: SensitiveString) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.SUBMIT_ARPC,
            submitARPCAction(arpc)
        ))
    }

    override fun checkCardExists(delay: Long?) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.CHECK_IF_CARD_EXISTS,
            {
                // With a delay, the queued lambda only starts a timer, and checkCardExistsTimeout
                // calls isCardExist later on the same service instance. Without a delay, the check
                // runs at once. Both paths pass 1, and neither clears the entry here.
                if (delay != null) {
                    OnoSDK.timerFactory().startTimer(
                        delay,
                        { checkCardExistsTimeout(it) }
                    )
                } else {
                    it.isCardExist(1)
                }
            },
            executionTimeoutMillis = null
        ))
    }

    override fun cancelTrade() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.CANCEL_TRADE,
            cancelTradeAction
        ))
    }

    override fun showMessage(
        message: String,
        timeoutInSeconds: Int?,
        maximumMessageTimeout: Int, timeoutDelay: Int
    ) {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
            dispatch,
            qposCommandQueue.sdkServiceTag,
            QposCommandType.DISPLAY_MESSAGE,
            {
                // The reader shows the message for timeoutInSeconds, or for maximumMessageTimeout
                // when timeoutInSeconds is null.
                it.lcdShowCustomDisplay(
                    OnoQposLcdModeAlign.LCD_MODE_ALIGNCENTER,
                    message,
                    timeoutInSeconds ?: maximumMessageTimeout
                )

                // A given timeout is turned into milliseconds plus a 2-second margin; for example,
                // 5 becomes 7000. Without one, timeoutDelay is used as it stands, so with a
                // maximum of 30 and a delay of 2000 the entry clears after 2000 ms while the
                // display lasts 30 seconds.
                val waitTime =
                    if (timeoutInSeconds != null) ((timeoutInSeconds + 2) * 1000).toLong() else timeoutDelay.toLong()

                // The DISPLAY_MESSAGE entry is cleared by this timer and not at once, so later
                // commands wait until the display period (plus the margin) ends.
                OnoSDK.timerFactory().startTimer(
                    runAfter = waitTime,
                    block = { qposCommandQueue.clearIfAction(QposCommandType.DISPLAY_MESSAGE) }
                )
            }
        ))

        // This timer starts when showMessage is called, not when the queued lambda runs.
        // MessageTimeout is dispatched after the display seconds times 1000; for example, a
        // 5-second timeout fires at 5000 ms, while the queue entry clears at 7000 ms.
        val lcdDisplayTimeout = ((timeoutInSeconds ?: maximumMessageTimeout) * 1000).toLong()
        OnoSDK.timerFactory().startTimer(
            runAfter = lcdDisplayTimeout,
            block = { dispatch(GardazoActions.MessageTimeout(message, timeoutInSeconds)) }
        )
    }

    override fun clearMessage() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.CLEAR_MESSAGE,
                {
                    // After closing the display, the CLEAR_MESSAGE entry stays in the queue for
                    // one more second before the timer clears it.
                    it.lcdShowCloseDisplay()

                    OnoSDK.timerFactory().startTimer(
                        runAfter = 1000L,
                        block = { qposCommandQueue.clearIfAction(QposCommandType.CLEAR_MESSAGE) }
                    )
                }
            )
        )
    }

    override fun clearQposCommand(queueCommand: QueueCommand<IQposSDKService, QposCommandType>) {
        // This passes straight to the queue and removes the given QueueCommand instance.
        qposCommandQueue.clearSpecificAction(queueCommand)
    }

    override fun clearAllQposCommands() {
        // This drops every enqueued command. quickReset and resetQpos call it before enqueuing
        // their reset.
        qposCommandQueue.clearAllEnqueuedCommands()
    }

    override fun resetQpos() {
        // As in quickReset, the queue is emptied first so the reset isn't stuck behind pending
        // commands.
        clearAllQposCommands()
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.RESET_TERMINAL,
                {
                    // The RESET_TERMINAL entry is held for 1500 ms after resetPosStatus, and then
                    // the timer clears it.
                    it.resetPosStatus()
                    OnoSDK.timerFactory().startTimer(
                        runAfter = 1500L,
                        block = { qposCommandQueue.clearIfAction(QposCommandType.RESET_TERMINAL) }
                    )
                }
            )
        )
    }

    override fun cancelOnEmvAppSelection() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.CANCEL_EMV_APP_SELECTION,
                {
                    // After cancelSelectEmvApp, the entry is held for 500 ms before it is cleared.
                    it.cancelSelectEmvApp()
                    OnoSDK.timerFactory().startTimer(
                        runAfter = 500L,
                        block = { qposCommandQueue.clearIfAction(QposCommandType.CANCEL_EMV_APP_SELECTION) }
                    )
                }
            )
        )
    }

    override fun updateEMV(emvApp: String, emvCapk: String) {
        // The strings are the hex forms built in performUpdate and sent back here through
        // PerformEMVAppUpdate. The explicit null replaces the default execution timeout.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.UPDATE_EMV_CONFIG,
                updateEMVAction(emvApp, emvCapk),
                executionTimeoutMillis = null
            )
        )
    }

    override fun performUpdate(availableUpdate: AvailableUpdate) {
        // Only the first file's type decides the branch. An empty file list gives null and takes
        // the download branch.
        if(availableUpdate.files.firstOrNull()?.type == "RKI") {
            // The update is kept until rkiFinished, because InitiateRki carries no reference to
            // it.
            rkiAvailableUpdate = availableUpdate
            dispatch(TerminalActions.InitiateRki())
        } else {
            Logger.i(TAG, "Perform Update: $availableUpdate")
            // A non-RKI update is downloaded and verified, and the result is a map of byte arrays
            // keyed by file kind.
            updateService.downloadAndVerifyUpdate(
                availableUpdate = availableUpdate,
                onComplete = {
                    if(!it.containsKey("app") || !it.containsKey("capk")) {
                        dispatch(TerminalActions.UpdateFinished(availableUpdate, false, "Update of unknown type attempted", Manufacturer.GARDAZO))
                    } else {
                        val appData = it["app"]
                        val capkData = it["capk"]

                        // The keys can be present with null values, and that case fails with its
                        // own message.
                        if(appData != null && capkData != null) {
                            // The bytes are hex-encoded, because updateEmvConfig takes strings.
                            val appStr = OnoSdkUtils.byteArrayToHexString(appData)
                            val capkStr = OnoSdkUtils.byteArrayToHexString(capkData)

                            dispatch(
                                GardazoCommands.PerformEMVAppUpdate(appStr, capkStr, availableUpdate)
                            )
                        } else {
                            dispatch(TerminalActions.UpdateFinished(availableUpdate, false, "Couldn't load app and capk strings for emv update", Manufacturer.GARDAZO))
                        }
                    }
                },
                onFailure = {
                    dispatch(TerminalActions.UpdateFinished(availableUpdate, false, it, Manufacturer.GARDAZO))
                }
            )
        }
    }

    override fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?) {
        val queuedRki = rkiAvailableUpdate
        // Without a stored RKI update, the call does nothing, so a repeat call after the first
        // dispatches nothing.
        if(queuedRki != null) {
            val rkiFinishedAction =
                TerminalActions.UpdateFinished(queuedRki, wasSuccessful,
                    Messages.Internal.rkiFailedError(errorMessage ?: "Unknown"), Manufacturer.GARDAZO)
            // The field is cleared before the dispatch, so an RKI started while the action is
            // handled keeps its own update.
            rkiAvailableUpdate = null
            dispatch(rkiFinishedAction)
        }
    }

    override fun retrieveEmvConfigVersion() {
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.RETRIEVE_EMV_CONFIG,
                retrieveEmvConfigVersionAction
            )
        )
    }

    override fun getKeyCheckValues() {
        // Clear INJECT_KEYS.
        qposCommandQueue.clearIfAction(QposCommandType.INJECT_KEYS)
        // Clear any duplicate commands
        qposCommandQueue.clearIfAction(QposCommandType.GET_KCV)
        // Get the KCV
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.GET_KCV,
                getKeyCheckValuesAction
            )
        )
    }

    override fun setMasterKey(keysData: SensitiveMap) {
        // Clear INJECT_KEYS.
        qposCommandQueue.clearIfAction(QposCommandType.INJECT_KEYS)
        // setMasterKey and updateIPEK share the INJECT_KEYS type, so clearing first removes the
        // earlier injection entry before the new one is queued.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.INJECT_KEYS,
                setMasterKeyAction(keysData)
            )
        )
    }

    override fun updateIPEK(keysData: SensitiveMap) {
        // Clear INJECT_KEYS.
        qposCommandQueue.clearIfAction(QposCommandType.INJECT_KEYS)
        // The keys map goes unchanged to the reader's updateIPEK under INJECT_KEYS, like
        // setMasterKey.
        qposCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch,
                qposCommandQueue.sdkServiceTag,
                QposCommandType.INJECT_KEYS,
                updateIPEKAction(keysData)
            )
        )
    }

    // The work each queued command does on the reader. Most are answered by a listener callback,
    // which clears the command from the queue.
    private fun connectTerminalAction(address: String): (IQposSDKService) -> Unit = { it.connectBT(address) }

    private val quickResetAction: (IQposSDKService) -> Unit = { it.quickReset() }

    /**
     * The reader takes the buzzer setting as an integer, 1 for on and 0 for off.
     */
    private fun setBuzzerStatusAction(enableSound: Boolean): (IQposSDKService) -> Unit =
        { it.setBuzzerStatus(if (enableSound) 1 else 0) }

    private fun setShutdownTimeAction(shutdownTime: Int): (IQposSDKService) -> Unit = { it.setShutdownTime(shutdownTime) }

    private val getTerminalInfoAction: (IQposSDKService) -> Unit = { it.getQposInfo() }

    // The status check reads the reader's info too; the listener tells the two apart by the
    // command that is busy.
    private val checkTerminalStatusAction: (IQposSDKService) -> Unit = { it.getQposInfo() }

    private val getTerminalIdAction: (IQposSDKService) -> Unit = { it.getQposId() }

    private val disconnectAction: (IQposSDKService) -> Unit = { it.disconnectBT() }

    private fun doTradeAction(
        transaction: Transaction,
        transactionConfig: TransactionConfig,
        cardPromptMode: CardPromptMode,
        keyIndex: Int
    ): (IQposSDKService) -> Unit = { it.doTrade(transaction, transactionConfig, cardPromptMode, keyIndex) }

    private fun requestPinAction(maskedPan: SensitiveString, timeout: Int, keyIndex: Int): (IQposSDKService) -> Unit =
        { it.requestPin(maskedPan, timeout, keyIndex) }

    /**
     * Each argument is captured when setAmount runs, and the reader gets them only when the queue
     * runs the lambda.
     */
    private fun setAmountAction(
        currency: OnoCurrency,
        amount: String,
        cashbackAmount: String,
        currencyCode: String,
        transactionType: OnoQposTransactionType,
        shouldPosDisplayAmount: Boolean
    ): (IQposSDKService) -> Unit = {
        it.setAmountIcon(currency.symbol)
        it.setAmount(amount, cashbackAmount, currencyCode, transactionType, shouldPosDisplayAmount)
    }

    /**
     * Every EMV start uses the forced-online option.
     */
    private val doEMVAction: (IQposSDKService) -> Unit = { it.doEmvApp(OnoQposEmvOption.START_WITH_FORCE_ONLINE) }

    private fun submitEMVOptionAction(emvOption: Int): (IQposSDKService) -> Unit = { it.selectEmvApp(emvOption) }

    /**
     * The ARPC is unwrapped here, at the call to the reader.
     */
    private fun submitARPCAction(arpc: SensitiveString): (IQposSDKService) -> Unit = { it.sendOnlineProcessResult(arpc.value) }

    /**
     * Called from checkCardExists's timer with the service the queued lambda received, always
     * passing 1.
     */
    private fun checkCardExistsTimeout(qposService: IQposSDKService) = qposService.isCardExist(1)

    private val cancelTradeAction: (IQposSDKService) -> Unit = { it.cancelTrade() }

    private fun updateEMVAction(emvApp: String, emvCapk: String): (IQposSDKService) -> Unit =
        { it.updateEmvConfig(emvApp, emvCapk) }

    // Asks for the EMV configuration's version tag (9F1C), which the listener reads from the answer.
    private val retrieveEmvConfigVersionAction: (IQposSDKService) -> Unit = { it.retrieveEMVConfig("9F1C") }

    private val getKeyCheckValuesAction: (IQposSDKService) -> Unit = { it.getKeyCheckValues() }

    /**
     * The keys map goes to the reader unchanged. Only setMasterKey queues this action.
     */
    private fun setMasterKeyAction(keysData: SensitiveMap): (IQposSDKService) -> Unit = { it.setMasterKey(keysData) }

    private fun updateIPEKAction(keysData: SensitiveMap): (IQposSDKService) -> Unit = { it.updateIPEK(keysData) }
}
