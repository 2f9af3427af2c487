/*
 * Simulates a card terminal by answering each request with dispatched actions instead of talking
 * to a device, so the store sees the same action sequence a real terminal would produce. A payment
 * runs doTrade, then setAmount, then doEMV, then setTime and, when several EMV applications exist,
 * submitEMVOption, then submitARPC. Public flags set by tests choose each outcome; outside unit
 * testing the amount instead configures the flow through setupTransactionFlowForAmount. Mutable
 * state such as tradeResult, tlv, tradeData, emvApplications and the fallback flags is shared
 * between calls, and showMessage clears the fallback state once a completed-state message is
 * shown. When isUnitTesting is false, several replies are sent later through OnoSDK timers.
 */
package com.melvavik.ono.common.gardazo.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.gardazo.OnoGardazoUtils
import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.gardazo.service.qpos.QposConstants
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.gardazo.store.GardazoActions
import com.melvavik.ono.common.gardazo.store.GardazoCommands
import com.melvavik.ono.common.gardazo.store.TransactionConfig
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.timer.ITimerJob
import com.melvavik.ono.common.utils.Messages

/**
 * isUnitTesting defaults to true, which makes every reply synchronous and skips amount-driven
 * setup. dateTimeString formats the current date or time for a pattern and is only used to build
 * chip TLV outside unit testing.
 */
internal open class MockGardazoService(
    dispatch: (Action) -> Unit,
    private val isUnitTesting: Boolean = true,
    private val dateTimeString: ((String) -> String)? = null
) : GardazoServiceProtocol(dispatch) {

    companion object {
        /**
         * Fixture terminal for the Gardazo path, with a QPOS model and a single key entry.
         */
        val terminal = Terminal(
            "ADDRESS",
            "012345",
            Manufacturer.GARDAZO,
            model = TerminalModel.QPOS,
            keys = mapOf("key" to "value")
        )
        /**
         * Second fixture terminal with a different manufacturer and model.
         */
        val datecsTerminal = Terminal("ADDRESS", "012345", Manufacturer.DATECS, model = TerminalModel.BLUE_PAD55)
        /**
         * Message carried by the QposError that connectTerminal dispatches when failConnect is
         * set.
         */
        val connectionFailedMessage = "Connect Failed"
        /**
         * Returned by both checkTerminalStatus and getTerminalInfo, always paired with
         * mockVersion.
         */
        val terminalInfo = mapOf(
            "Voltage" to "3940 mV",
            "isSupportedTrack2" to "true",
            "isSupportedTrack1" to "true",
            "firmwareVersion" to "4.40.3.73",
            "hardwareVersion" to "A27C_P1",
            "isCharging" to "false",
            "batteryPercentage" to "88%",
            "updateWorkKeyFlag" to "false",
            "PCI_hardwareVersion" to "1.0.6",
            "SUB" to "",
            "PCI_firmwareVersion" to "1.2.0",
            "isKeyboard" to "true",
            "bootloaderVersion" to "3.1",
            "isSupportedTrack3" to "false",
            "batteryLevel" to "3940 mV"
        )
        /**
         * Returned by getTerminalId; the entry under GardazoConstants.QPOS_ID is the one keyed by
         * a shared constant rather than a literal.
         */
        val idInfo = mapOf(
            "tmk0Status" to "00",
            "macAddress" to "A4:11:63:8F:E8:15",
            "vendorCode" to "",
            "tmk2Status" to "00",
            "tmk4Status" to "00",
            "deviceNumber" to "",
            GardazoConstants.QPOS_ID to "27000210218083012345",
            "tmk1Status" to "00",
            "csn" to "",
            "psamNo" to "",
            "tmk3Status" to "00",
            "isKeyboard" to "true",
            "merchantId" to "",
            "psamId" to "3730303030333137"
        )
        val mockVersion = "2.9.0"
        /**
         * Seven names; assigning this list to emvApplications makes setTime take the
         * application-selection path instead of authorizing directly.
         */
        val appSelectionOptions = arrayListOf("CREDIT", "SAVINGS", "CHEQUE", "YOCO PAY", "EMV (EuroPay, MasterCard & Visa)", "DINERS", "AMEX (AmericanExpress)")
    }

    /**
     * Decides whether setMasterKey continues the key injection with UpdateIPEK or ends it with
     * RkiFailed.
     */
    var setMasterKeySuccessful = false
    /**
     * Decides whether updateIPEK reports KeyInjectionSuccessful or RkiFailed.
     */
    var updateIPEKSuccessful = false
    /**
     * Stored by performUpdate when the first file is of type RKI and read by rkiFinished; while
     * null, rkiFinished dispatches nothing.
     */
    var rkiAvailableUpdate: AvailableUpdate? = null
    var failUpdate = false

    /**
     * Latches that stop setEmulatorChipFallback and setEmulatorNfcFallback from re-arming a
     * fallback that was already used in the current payment.
     */
    private var emulatorChipFallback = false
    private var emulatorNfcFallback = false
    /**
     * Set once a fallback or an application-selection failure has happened, so the retried
     * setAmount keeps the current flow instead of reconfiguring it from the amount; showMessage
     * clears it.
     */
    private var skipAmountBasedSetup = false
    /**
     * Swipe card data that setupTradeResult copies into tradeData for any result other than CHIP
     * or NFC, but only when not unit testing and a dateTimeString exists.
     */
    val swipeTradeData = SensitiveMap(mapOf("trackksn" to "10218083100309E0005B", "newPinBlock" to "", "psamNo" to "", "encTrack3" to "", "expiryDate" to "", "maskedPAN" to "455027XXXXXX3017", "trackRandomNumber" to "", "serviceCode" to "201", "track1Length" to "64", "encTrack1" to "FDC508B14787B929DFC31957430E59AEA236F80CFB58F5F782C6033B9C36F62EE291DC3B3D8D1258169A2636E94E4476841C5AF5DDDBC0419C8FFC654A5D88A8", "track2Length" to "37", "posID" to "", "pinKsn" to "", "formatID" to "30", "partialTrack" to "", "cardholderName" to "", "ksn" to "10218083100309E0001C", "encTrack2" to "5FBFCA6356F32DD45E5364A230FB6D19C5326E2DCC73F48D", "encTracks" to "5FBFCA6356F32DD45E5364A230FB6D19C5326E2DCC73F48D", "pinRandomNumber" to "", "track3Length" to "0", "encPAN" to "", "pinBlock" to "", "encryptMode" to "16", "pin" to "CB6EA7F24FA520AA"))
    /**
     * Consumed once by setAmount: it is reset there and triggers the NFC discard or termination
     * branch.
     */
    var nfcFallback = false
    /**
     * Chooses the decline message for the NFC fallback branch of setAmount.
     */
    var nfcDeclined = false
    /**
     * Countdown read by checkCardExists with a post-decrement: 2 yields true, true, then false
     * from then on as it goes negative. A positive value also turns the NFC fallback in setAmount
     * into a read failure.
     */
    var shouldCardExist: Int = 0
    /**
     * NFC authorization data that setupTradeResult puts into tlv for NFC payments.
     */
    val nfcTLV: SensitiveString = SensitiveString("C00A10218083100309E00073C28201008FE7E9863983447AB0448B2CC52D685BDF7C306D9C4F8F3608FCF2DDB9E10C450766A5990E17AF55231B9CC8D00E2C6FB4494CA387779C725200C5A03689823B1DC0E9097CDB304810E63646CE063FD7B91A1CE100781FFB4169200DBC79C5DD23912D527B4240C8C446AECEE5A1D326A42732676B2E7CDE8574A7CE183EFA342A15165DE4C73886941A5572B5D1ED31CE7489407FA14DCBD84153A0359D10B50E074CFC05CA200088752AF3ECC5FCC840C7F8D5711E7082ACFFC3D1A829ABB94158287BE66FE62A9F800B5857F6AEE26E5F9937FBA430B12673E39AB32CE7A6ADE0CD59D6F5F91FD934196A60951FC93C6925FCBECE4B3B5199BE063CBADCFDD10100")
    /**
     * NFC card data that setupTradeResult puts into tradeData for NFC payments.
     */
    val nfcTradeData = SensitiveMap(mapOf("partialTrack" to "", "ksn" to "", "trackksn" to "10218083100309E0005A", "pinRandomNumber" to "", "track2Length" to "33", "posID" to "", "pinBlock" to "", "cardholderName" to "", "newPinBlock" to "", "expiryDate" to "2512", "track1Length" to "0", "track3Length" to "0", "serviceCode" to "", "encTrack1" to "", "maskedPAN" to "476173XXXXXX0119", "encTrack3" to "", "formatID" to "30", "encPAN" to "", "psamNo" to "", "trackRandomNumber" to "", "encTrack2" to "D145E97A229EAE241E84AFD13F0AC25D41AC344680CC927F5D7BC955E1A2F0783AD7B67ED91C60D6", "encTracks" to "D145E97A229EAE241E84AFD13F0AC25D41AC344680CC927F5D7BC955E1A2F0783AD7B67ED91C60D6", "pinKsn" to ""))
    /**
     * Consumed once by setAmount, which resets it and dispatches a FALLBACK result.
     */
    var chipFallback = false
    /**
     * Makes submitARPC end the payment as DECLINED instead of returning finalization TLV.
     */
    var declineARPC = false
    /**
     * Makes submitEMVOption ask for the application again instead of authorizing.
     */
    var emvAppCardRemoved = false
    /**
     * Typed Nothing?, so it can only ever be null; it is sent with EmvIccExceptionData.
     */
    var tvr: Nothing? = null
    // When a signature is wanted, CVM results asking for one are appended
    var tlv: SensitiveString = SensitiveString("5F200E5645524D4F4F54454E2F4A2E4D524F09A000000003201000109F160F4243544553543132333435363738009F03060000000000009F34030103019F120B56495341204348455155459F0607A00000000320105F300202269F4E0F616263640000000000000000000000C408493805FFFFFF3875C00A10218083100309E00074C28201A895ECE85E7B0F886D80A585829BA09CA0659EA78A699995586482281058411730304A8C37B73B3B4B5741CF03E9E7298EE07DC7D880124F14562362B6C65BD0640A1A485DF084479FBED545FAC1FDBBC0577C588849611D3D4994E29585AA6EB5BE083DD69A04972679E76099A73FF370A92F28AAD0325387586F3661F7A89FB906560E36F17D288B41FC56368FFE8EF0CA22E39B96C9405D012E986BBB225EB375704840680CBC04265107DD562C865DD2D303E920E38EDFEB634119642E1625124C5FA44F37AEA5A79D97A857CBC05EB7FB3CEE91DE31099F5B7A2A6C553908F5C7B3AA1D9044F2E7BDC462119AF4EA9F5D19064BA5A16CF1357DD5A65D137E6540CBF6E609726D9585CB80BB2955B6CE14077B1EEFE2288A6FE1F44E81685F892EC6FDBF7D8D49C664AE1A4AB7ADBDCAB31CAD1328C4075DE2F811EE525DC31BAB5DAAF8348BC9B479F3B4BAC361113A001AFB81B1AEA13D4AC76F2F1314258ACF38F93FD90E68E5BCC3FBFEB82C7BD5E39AD421FC7E886BAA3C094FDFCE1BF1F69B24A53BCFF322D152B75A87D8A9FBD79E37BA43AEBE140A1F570B228B5F0CA4B75CEA2CB537")
        get() = if (askForSignature) SensitiveString(field.value + "9F34031E0300") else field
    /**
     * Placeholder card data sent with NFC and swipe presentations unless setupTradeResult replaces
     * it.
     */
    var tradeData = SensitiveMap(mapOf("key" to "value", "maskedPAN" to "mMaskedPAN", "serviceCode" to "103"))
    /**
     * Application-selection timeout started in setTime and cancelled in submitEMVOption.
     */
    private var appPromptTimeoutTask: ITimerJob? = null
    /**
     * Under unit testing, makes setTime dispatch the selection timeout error right after the
     * selection request.
     */
    var emvAppSelectionTimeout = false

    /**
     * Starts as CHIP; it is rewritten by setupTradeResult, the amount flows and the fallback
     * setters before setAmount reads it.
     */
    var tradeResult = PresentationMode.CHIP
    var cardPromptMode = CardPromptMode.TAP_INSERT_SWIPE
    /**
     * Read by the tlv getter, so toggling it changes every TLV value dispatched afterwards.
     */
    var askForSignature = false
    /**
     * Captured while askForSignature is still false, so it holds the TLV without the signature
     * suffix; chip setup appends to it, which keeps data from earlier amounts from piling up.
     */
    private val baseTlv: SensitiveString = tlv
    /**
     * Default is one non-final PIN prompt.
     */
    var promptForPin = PinPrompt(1)
    var unknownErrorOnCancelTrade = false
    var failConnect: Boolean = false
    var shouldAutomaticallyApplyUpdate: Boolean = true
    /**
     * Only matters under unit testing; outside it, delayCheckTerminalStatus always dispatches
     * after the delay.
     */
    var returnCheckTerminalStatus = false
    /**
     * Counts every connectTerminal call, whether it failed or succeeded; setBuzzerStatus uses its
     * parity.
     */
    private var connectAttemptCount = 0

    /**
     * Reported by retrieveEmvConfigVersion and replaced by performUpdate with the first file's
     * version, or null when the update has no files.
     */
    var appliedEMVConfigVersion: String? = "NG-370"
    /**
     * Its size picks the setTime branch: empty fails application selection, one entry authorizes
     * directly, and more than one prompts for a choice.
     */
    var emvApplications: ArrayList<String> = arrayListOf("Default")

    override fun quickReset() {
        dispatch(GardazoActions.QuickResetComplete())
    }

    /**
     * The attempt is counted after either outcome, which shifts the parity that setBuzzerStatus
     * checks.
     */
    override fun connectTerminal(address: String) {
        if (failConnect) {
            dispatch(GardazoActions.QposError(connectionFailedMessage, QposCommandType.CONNECT_TERMINAL))
        } else
            dispatch(GardazoActions.ConnectionInitialized())

        connectAttemptCount++
    }

    /**
     * Under unit testing the reconnect is immediate and the delay is ignored.
     */
    override fun reconnectAfterDelay(delay: Long, terminal: Terminal) {
        if (isUnitTesting)
            dispatch(TerminalCommands.ConnectTerminal(terminal))
        else
            OnoSDK.timerFactory().startTimer(delay) {
                dispatch(TerminalCommands.ConnectTerminal(terminal))
            }
    }

    /**
     * Same data as getTerminalInfo, but wrapped in the action the status check expects.
     */
    override fun checkTerminalStatus() {
        dispatch(GardazoActions.QposTerminalInfoRetrieved(terminalInfo, mockVersion))
    }

    override fun retrieveEmvConfigVersion() {
        dispatch(TerminalActions.EMVConfigVersionRetrieved(appliedEMVConfigVersion, manufacturer = Manufacturer.GARDAZO))
    }

    /**
     * Under unit testing the delay is ignored, and nothing is dispatched unless
     * returnCheckTerminalStatus is set.
     */
    override fun delayCheckTerminalStatus(delay: Long, statusCheckId: Int) {
        if (isUnitTesting) {
            if (returnCheckTerminalStatus)
                dispatch(GardazoActions.CheckTerminalStatus(statusCheckId))
        } else {
            OnoSDK.timerFactory().startTimer(delay) {
                dispatch(GardazoActions.CheckTerminalStatus(statusCheckId))
            }
        }
    }

    /**
     * The failure message is built even when wasSuccessful is true, falling back to "Unknown" when
     * errorMessage is null.
     */
    override fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?) {
        rkiAvailableUpdate?.let {
            dispatch(
                TerminalActions.UpdateFinished(
                    it, wasSuccessful,
                    Messages.Internal.rkiFailedError(errorMessage ?: "Unknown"), Manufacturer.GARDAZO
                )
            )
        }
    }

    /**
     * The version is recorded before the shouldAutomaticallyApplyUpdate check, so it changes even
     * when the update is not applied.
     */
    override fun performUpdate(
        availableUpdate: AvailableUpdate
    ) {
        appliedEMVConfigVersion = availableUpdate.files.firstOrNull()?.version
        if (shouldAutomaticallyApplyUpdate) {
            // An RKI first file starts key injection and is kept for rkiFinished; anything else
            // goes to an EMV update with fixed file names.
            if (availableUpdate.files.firstOrNull()?.type == "RKI") {
                rkiAvailableUpdate = availableUpdate
                dispatch(TerminalActions.InitiateRki())
            } else {
                dispatch(
                    GardazoCommands.PerformEMVAppUpdate(
                        "emv_app",
                        "emv_capk",
                        availableUpdate
                    )
                )
            }
        }
    }

    override fun setShutdownTime(shutdownTime: Int) {
        dispatch(GardazoActions.ShutdownTimeSet())
    }

    override fun getTerminalInfo() {
        dispatch(GardazoActions.QposInfoRetrieved(terminalInfo, mockVersion))
    }

    override fun getTerminalId() {
        dispatch(GardazoActions.QposIdRetrieved(idInfo))
    }

    override fun getKeyCheckValues() {
        dispatch(TerminalActions.GotKeyCheckValues(mapOf("key" to "value")))
    }

    /**
     * Always reports a disconnection with a null cause, whatever state the mock is in.
     */
    override fun disconnect() {
        dispatch(TerminalActions.TerminalDisconnected(Manufacturer.GARDAZO, TerminalError.Disconnected(null)))
    }

    override fun resetQpos() {
    }

    override fun clearAllQposCommands() {
    }

    override fun clearQposCommand(queueCommand: QueueCommand<IQposSDKService, QposCommandType>) {
    }

    /**
     * Only the prompt mode is kept, for setupTradeResult; the reply leads the store on to
     * setAmount.
     */
    override fun doTrade(transaction: Transaction, transactionConfig: TransactionConfig, cardPromptMode: CardPromptMode, keyIndex: Int) {
        this.cardPromptMode = cardPromptMode
        dispatch(GardazoActions.SetAmountRequested())
    }

    /**
     * Runs the configured PIN prompts, then reports a swipe with placeholder PIN data.
     */
    override fun requestPin(maskedPan: SensitiveString, timeout: Int, keyIndex: Int) {
        processPinEntry()
        val pinData = mapOf("pinKsn" to "mPinKsn", "pinBlock" to "mPinData")
        dispatch(GardazoActions.CardPresented(PresentationMode.SWIPE, SensitiveMap(pinData)))
    }

    /**
     * AwaitingCard is sent at once; the card outcome follows 3 seconds later outside unit testing,
     * or immediately under it.
     */
    override fun setAmount(amountInCents: Long, currency: OnoCurrency) {
        dispatch(GardazoActions.AwaitingCard())
        maybeDelayed(3) {
            // Amount-driven setup happens only on a real run, and only on the first setAmount of a
            // payment, since skipAmountBasedSetup blocks it afterwards.
            if (!isUnitTesting && !skipAmountBasedSetup) {
                setupTransactionFlowForAmount(amountInCents)
            }

            // Each fallback is consumed here and skipAmountBasedSetup is set, so the retried
            // setAmount that follows presents a card normally.
            if (nfcFallback) {
                nfcFallback = false
                skipAmountBasedSetup = true
                if (nfcDeclined)
                    dispatch(GardazoCommands.DiscardNFCBatchData("NFC declined, try using the CHIP"))
                else
                    if (shouldCardExist > 0) dispatch(GardazoCommands.DiscardNFCBatchData("NFC read failed"))
                    else
                        dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.NFC_TERMINATED))
            } else if (chipFallback) {
                // Clearing the flag first ensures the next setAmount presents a chip instead of
                // looping on FALLBACK.
                chipFallback = false
                skipAmountBasedSetup = true
                dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.FALLBACK))
            } else {
                // When no fallback is pending, the prompt mode may narrow tradeResult before the
                // card is presented.
                setupTradeResult(amountInCents)
                when (tradeResult) {
                    PresentationMode.CHIP -> {
                        // Chip is presented without card data; the chip flow continues through
                        // doEMV and setTime.
                        dispatch(GardazoActions.CardPresented(tradeResult))
                    }

                    // NFC runs the PIN prompts before the card data is reported.
                    PresentationMode.NFC -> {
                        processPinEntry()
                        dispatch(GardazoActions.CardPresented(tradeResult, tradeData))
                    }

                    else -> {
                        dispatch(GardazoActions.CardPresented(tradeResult, tradeData))
                    }
                }
            }
        }
    }

    /**
     * The presentation mode is ignored; the request for time leads the flow on to setTime.
     */
    override fun doEMV(presentationMode: PresentationMode) {
        dispatch(GardazoActions.RequestTime())
    }

    /**
     * Reaching setTime with no applications fails selection and blocks amount setup on the retry.
     */
    override fun setTime() {
        if (emvApplications.isEmpty()) {
            skipAmountBasedSetup = true
            dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.SELECT_APP_FAIL))
            return
        }

        if (emvApplications.size == 1) {
            processChipAuthorizationTlv()
        } else {
            dispatch(GardazoActions.RequestEMVApplication(emvApplications))
            // Under unit testing without this flag, a real 30-second timer is still started below.
            if (emvAppSelectionTimeout && isUnitTesting) {
                dispatch(
                    GardazoActions.QposError(
                        QposConstants.APP_SELECT_TIMEOUT,
                        QposCommandType.DO_EMV_APP
                    )
                )
            } else
                appPromptTimeoutTask = OnoSDK.timerFactory().startTimer(30000) {
                    // Fires after 30000 ms unless submitEMVOption cancels it first.
                    dispatch(
                        GardazoActions.QposError(
                            QposConstants.APP_SELECT_TIMEOUT,
                            QposCommandType.DO_EMV_APP
                        )
                    )
                }
        }
    }

    /**
     * The chosen option index is ignored; any choice authorizes with the same tlv.
     */
    override fun submitEMVOption(emvOption: Int) {
        appPromptTimeoutTask?.cancel()
        if (emvAppCardRemoved) {
            dispatch(GardazoActions.RequestEMVApplication(emvApplications))
        } else {
            processChipAuthorizationTlv()
        }
    }

    /**
     * Sends whatever tlv currently holds, which is nfcTLV after NFC setup.
     */
    override fun fetchNFCBatchData() {
        dispatch(GardazoActions.AuthorizationTLV(tlv, null))
    }

    /**
     * Reached after authorization; it either declines or finalizes with the current tlv, where
     * false is the second flag of FinalizationTLV.
     */
    override fun submitARPC(arpc: SensitiveString) {
        if (declineARPC)
            dispatch(
                GardazoActions.QposTransactionResult(
                    OnoQposTransactionResult.DECLINED
                )
            )
        else
            dispatch(GardazoActions.FinalizationTLV(tlv, false))
    }

    /**
     * Turns the discard message from setAmount into an NfcFallback action.
     */
    override fun discardNFCBatchData(message: String) {
        dispatch(GardazoActions.NfcFallback(message))
    }

    /**
     * Post-decrement means the current value is tested first: 1 reports true once, then false.
     */
    override fun checkCardExists(delay: Long?) {
        dispatch(GardazoActions.CardStillExists(shouldCardExist-- > 0))
    }

    override fun showMessage(
        message: String,
        timeoutInSeconds: Int?,
        maximumMessageTimeout: Int,
        timeoutDelay: Int
    ) {
        // Each completed state is listed in both of its display variants, so either form of the
        // message matches.
        val messages = TransactionState.completedStates.map {
            Pair(
                OnoGardazoUtils.terminalDisplayMessage(it), OnoGardazoUtils.terminalDisplayMessage(
                    it,
                    true
                )
            )
        }

        fun shouldTriggerFallback(): Boolean {
            return messages.any { it.first == message || it.second == message }
        }

        // The flags are cleared before the setters run, because the setters only release their
        // latches when the matching flag is already false.
        if (shouldTriggerFallback()) {
            nfcFallback = false
            chipFallback = false
            setEmulatorNfcFallback(false)
            setEmulatorChipFallback(false)
            skipAmountBasedSetup = false
        }
        // Always reports success, whether or not the message was a completion.
        dispatch(GardazoActions.MessageShown(true))
    }

    /**
     * The unknown error is only possible under unit testing; otherwise cancellation always reports
     * CANCEL.
     */
    override fun cancelTrade() {
        if (isUnitTesting && unknownErrorOnCancelTrade) {
            dispatch(GardazoActions.QposError("UNKNOWN", QposCommandType.CANCEL_TRADE))
        } else {
            dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.CANCEL))
        }
    }

    /**
     * Sends the current tlv, including any signature suffix, together with the always-null tvr.
     */
    override fun cancelOnEmvAppSelection() {
        dispatch(GardazoActions.EmvIccExceptionData(tlv, tvr))
    }

    /**
     * Outside unit testing this fails on even attempt counts: after the first connect the count is
     * 1 and the buzzer succeeds, after the second it is 2 and a timeout error is sent.
     */
    override fun setBuzzerStatus(enableSound: Boolean) {
        if (connectAttemptCount % 2 == 0 && !isUnitTesting) {
            dispatch(GardazoActions.QposError("SetBuzzer timeout", QposCommandType.CONNECT_TERMINAL))
        } else
            dispatch(GardazoActions.BuzzerStatusSet(true))
    }

    /**
     * Order matters: PIN prompts, then processing, then the authorization TLV, which carries the
     * signature suffix when askForSignature is set.
     */
    private fun processChipAuthorizationTlv() {
        processPinEntry()
        dispatch(GardazoActions.TransactionProcessing())
        dispatch(GardazoActions.AuthorizationTLV(tlv, null))
    }

    /**
     * PinPrompt(2, true) dispatches EnterPin(false) twice and then EnterPin(true); PinPrompt(0)
     * dispatches nothing.
     */
    private fun processPinEntry() {
        var promptCount = 0
        while (promptCount < promptForPin.askForPin) {
            dispatch(GardazoActions.EnterPin(false))
            promptCount++
        }
        if (promptForPin.askForPinFinal) {
            dispatch(GardazoActions.EnterPin(true))
        }
    }

    /**
     * Seconds are converted to milliseconds, so 3 becomes 3000.
     */
    private fun maybeDelayed(secondsDelay: Int, delayedFunction: () -> Unit) {
        if (isUnitTesting) delayedFunction.invoke()
        else OnoSDK.timerFactory().startTimer(secondsDelay * 1000L, delayedFunction)
    }

    /**
     * Insert-only modes force CHIP, swipe-only forces SWIPE, insert-or-swipe turns NFC into CHIP,
     * and any other mode keeps the configured result.
     */
    private fun setupTradeResult(amountInCents: Long) {
        tradeResult =
            when (cardPromptMode) {
                CardPromptMode.INSERT_ONLY,
                CardPromptMode.INCORRECT_PIN_INSERT_ONLY -> PresentationMode.CHIP

                CardPromptMode.SWIPE_ONLY -> PresentationMode.SWIPE
                CardPromptMode.INSERT_OR_SWIPE -> {
                    if (tradeResult == PresentationMode.NFC) PresentationMode.CHIP
                    else tradeResult
                }

                else -> tradeResult
            }

        // Returning here under unit testing keeps the tlv and tradeData that the tests configured.
        if (dateTimeString == null || isUnitTesting) return

        when (tradeResult) {
            PresentationMode.CHIP -> {
                val dateString = dateTimeString.invoke("yyMMdd")
                val timeString = dateTimeString.invoke("HHmmss")

                // The amount is left-padded to 12 digits after a fixed prefix: 1234 becomes the
                // prefix plus 000000001234.
                val valueData = "9F0206" + "$amountInCents".padStart(12, '0')
                val effectiveDateTlv = "5F2403$dateString"
                val timeTlv = "9F2103$timeString"
                val dateTlv = "9A03$dateString"
                // Built from baseTlv so repeated chip setups don't stack values; the getter still
                // adds the signature suffix when read.
                tlv = SensitiveString(baseTlv.value + valueData + effectiveDateTlv + dateTlv + timeTlv)
            }

            PresentationMode.NFC -> {
                tlv = nfcTLV
                tradeData = nfcTradeData
            }

            else -> {
                tradeData = swipeTradeData
            }
        }
    }

    // The amount picks which card flow the mock simulates
    private fun setupTransactionFlowForAmount(amountInCents: Long) {
        // Up to 500 is a swipe, 501 to 1000 is NFC, and above that is chip; above 1500 it offers
        // seven applications, so 1600 leads to a selection prompt.
        fun noCVM(amountInCents: Long) {
            askForSignature = false
            promptForPin = PinPrompt(0)
            tradeResult = if (amountInCents <= 500) PresentationMode.SWIPE
            else if (amountInCents <= 1000) PresentationMode.NFC
            else PresentationMode.CHIP.also {
                if (amountInCents > 1500) emvApplications = appSelectionOptions
            }
        }

        // Same shape as noCVM, shifted: 2001 to 2500 swipe, up to 3000 NFC, above 3500 chip with
        // selection, and a signature is always requested.
        fun signatureCVM(amountInCents: Long) {
            askForSignature = true
            promptForPin = PinPrompt(0)
            tradeResult = if (amountInCents <= 2500) PresentationMode.SWIPE
            else if (amountInCents <= 3000) PresentationMode.NFC
            else PresentationMode.CHIP.also {
                if (amountInCents > 3500) emvApplications = appSelectionOptions
            }
        }

        // Even amounts prompt twice plus a final PIN, odd ones prompt once; for example 5200 is a
        // chip payment with one application and PinPrompt(2, true).
        fun pinCVM(amountInCents: Long) {
            askForSignature = false
            promptForPin =
                if ((amountInCents % 2).toInt() == 0) PinPrompt(2, true) else PinPrompt(1)
            tradeResult = if (amountInCents <= 4500) PresentationMode.SWIPE
            else if (amountInCents <= 5000) PresentationMode.NFC
            else PresentationMode.CHIP.also {
                if (amountInCents > 5500) emvApplications = appSelectionOptions
            }
        }

        // Combines the PIN rule of pinCVM with a signature, using the bands 6500, 7000 and 7500.
        fun pinAndSignatureCVM(amountInCents: Long) {
            askForSignature = true
            promptForPin =
                if ((amountInCents % 2).toInt() == 0) PinPrompt(2, true) else PinPrompt(1)
            tradeResult = if (amountInCents <= 6500) PresentationMode.SWIPE
            else if (amountInCents <= 7000) PresentationMode.NFC
            else PresentationMode.CHIP.also {
                if (amountInCents > 7500) emvApplications = appSelectionOptions
            }
        }

        // Arms an NFC fallback; up to 8500 the chip retry offers seven applications, while above
        // that the list is empty and setTime fails selection, as for 8600.
        fun nfcFallbackFlow(amountInCents: Long) {
            setEmulatorNfcFallback(true)
            tradeResult = PresentationMode.NFC
            askForSignature = (amountInCents % 2).toInt() == 0
            emvApplications = if (amountInCents <= 8500) appSelectionOptions else arrayListOf()
        }

        // From 9001 to 9100 there are no applications, so the chip flow ends in selection failure;
        // above 9100 a chip fallback is armed, with a signature only up to 9500.
        fun chipFallbackFlow(amountInCents: Long) {
            tradeResult = PresentationMode.CHIP
            if (amountInCents <= 9100) {
                emvApplications = arrayListOf()
                askForSignature = (amountInCents % 2).toInt() == 0
            } else {
                askForSignature = amountInCents <= 9500

                setEmulatorChipFallback(true)
            }
        }

        // Resets to one application before picking a band, so a list set for an earlier amount
        // does not carry over.
        emvApplications = arrayListOf("Default")
        // Bands of 2000 cents cover the CVM flows up to 8000; 8001 to 9000 is the NFC fallback,
        // 9001 to 10000 the chip fallback.
        when {
            amountInCents <= 2000 -> {
                noCVM(amountInCents)
            }

            amountInCents <= 4000 -> {
                signatureCVM(amountInCents)
            }

            amountInCents <= 6000 -> {
                pinCVM(amountInCents)
            }

            amountInCents <= 8000 -> {
                pinAndSignatureCVM(amountInCents)
            }

            amountInCents <= 9000 -> {
                nfcFallbackFlow(amountInCents)
            }

            amountInCents <= 10000 -> {
                chipFallbackFlow(amountInCents)
            }

            else -> {
                // Above 10000 both fallbacks are armed; setAmount handles the NFC one first, and
                // an odd amount sets shouldCardExist to 1 so the NFC read reports a failure.
                askForSignature = true
                setEmulatorNfcFallback(true)
                setEmulatorChipFallback(true)
                shouldCardExist = (amountInCents % 2).toInt()
                emvApplications = appSelectionOptions
            }
        }
    }

    /**
     * Arms only while the latch is clear, and releases the latch only after setAmount has consumed
     * chipFallback.
     */
    private fun setEmulatorChipFallback(value: Boolean) {
        if (!emulatorChipFallback && value) {
            tradeResult = PresentationMode.CHIP
            chipFallback = value
            emulatorChipFallback = value
        }
        if (!value && !chipFallback)
            emulatorChipFallback = value
    }

    /**
     * Same latch rule as the chip setter, applied to the NFC fallback.
     */
    private fun setEmulatorNfcFallback(value: Boolean) {
        if (!emulatorNfcFallback && value) {
            tradeResult = PresentationMode.NFC
            nfcFallback = value
            emulatorNfcFallback = value
        }
        if (!value && !nfcFallback)
            emulatorNfcFallback = value
    }

    override fun updateEMV(emvApp: String, emvCapk: String) {
        dispatch(GardazoActions.UpdateFinished(true, null))
    }

    /**
     * askForPin is the number of non-final prompts, and askForPinFinal adds one final prompt after
     * them.
     */
    data class PinPrompt(val askForPin: Int, val askForPinFinal: Boolean = false)

    /**
     * Success continues injection through UpdateIPEK, which reaches updateIPEK.
     */
    override fun setMasterKey(keysData: SensitiveMap) {
        if (setMasterKeySuccessful) {
            dispatch(GardazoActions.UpdateIPEK(null))
        } else {
            dispatch(TerminalActions.RkiFailed("Error injecting keys"))
        }
    }

    override fun updateIPEK(keysData: SensitiveMap) {
        if (updateIPEKSuccessful) {
            dispatch(GardazoActions.KeyInjectionSuccessful())
        } else {
            dispatch(TerminalActions.RkiFailed("Error injecting keys"))
        }
    }

    override fun clearMessage() {
    }
}
