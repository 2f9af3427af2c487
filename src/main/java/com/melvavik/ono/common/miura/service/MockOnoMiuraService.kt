/*
 * Simulates the Miura card terminal service by answering each command with store actions
 * dispatched through `dispatch`, instead of talking to a device. Public mutable fields script the
 * outcomes: failure flags, card presentation flags, PIN entry, fallback mode, tipping and
 * connection failures. They are read when each command runs, so they must be set before the
 * command is triggered. When `isUnitTesting` is true, most actions are dispatched synchronously.
 * Otherwise `maybeDelayed` and `userInteraction` defer them through `OnoSDK.timerFactory()`, and
 * several paths pick random outcomes or derive the whole card flow from the transaction amount.
 * Some commands also change the fields themselves, such as `failConnectionMode`,
 * `overrideNextCardData`, `tippingPair`, `p2peStatus` and the battery response counter.
 */
package com.melvavik.ono.common.miura.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.models.OnoMiuraBatteryStatus
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraP2PEStatus
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.miura.store.MiuraActions
import com.melvavik.ono.common.miura.store.MiuraCommands
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.OnoTransactionUtils
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action

/**
 * `isUnitTesting` defaults to true, which gives immediate, repeatable responses. `deviceName` is
 * used only by `idleSession`, which puts it on the fourth display line.
 */
open class MockOnoMiuraService(
    dispatch: (Action) -> Unit,
    private val isUnitTesting: Boolean = true,
    private val deviceName: String = "Fake Device",
    private val dateTimeString: ((String) -> String)? = null
    ) :
    OnoMiuraServiceProtocol(dispatch) {

    /**
     * Used only as a prefix for the console message printed when PIN entry is set to be ignored.
     */
    val tag = OnoMiuraUtils.loggingTag("MockOnoMiuraService")

    /**
     * The queue and listener hooks have empty bodies because no command queue or device listener
     * exists here, so calling them has no effect.
     */
    override fun clearCommandFromQueue(
        command: QueueCommand<IMiuraSDKService, MiuraCommandType>
    ) {}

    override fun clearAllCommandFromQueue(reason: String) {}

    override fun unregisterDeviceConnectionListeners() {}

    /**
     * No reset takes place; `reconnectAfterHardReset` (default true) alone chooses which list is
     * replayed. The chosen actions are dispatched synchronously in list order, and the other list
     * is dropped.
     */
    override fun hardResetAndReconnectDevice(
        dispatchOnReconnect: List<Action>,
        dispatchOnDisconnected: List<Action>
    ) {
        if (reconnectAfterHardReset) {
            dispatchOnReconnect.forEach { dispatch(it) }
        } else {
            dispatchOnDisconnected.forEach { dispatch(it) }
        }
    }

    override fun transactionCompleted() {}

    /**
     * In unit tests the answer comes only from `tippingPair.first`. Otherwise the last
     * space-separated word of the top line is read as a number and truncated to a Long. A null top
     * line cancels.
     */
    override fun doYouWantToTipPrompt(promptMessage: OnoMiuraText) {
        if (isUnitTesting) {
            if (tippingPair.first) dispatch(MiuraActions.KeyPressed(OnoMiuraButton.ACCEPT_BUTTON))
            else dispatch(MiuraActions.KeyPressed(OnoMiuraButton.CANCEL_BUTTON))
        } else {
            val tipAmountInCents = promptMessage.topLineMaxOf21Chars
                ?.split(" ")?.last()?.toDouble()?.toLong()

            if (tipAmountInCents == null) {
                userInteraction(MiuraActions.KeyPressed(OnoMiuraButton.CANCEL_BUTTON))
            } else {
                // An even amount cancels and an odd amount accepts. For example, a top line ending
                // in "150" cancels. A line ending in "151.0" accepts and stores (true, 151) in
                // `tippingPair`, and `askForTipAmount` then reads that value.
                if (tipAmountInCents % 2 == 0L) {
                    userInteraction(MiuraActions.KeyPressed(OnoMiuraButton.CANCEL_BUTTON))
                } else {
                    tippingPair = Pair(true, tipAmountInCents.toInt())
                    userInteraction(MiuraActions.KeyPressed(OnoMiuraButton.ACCEPT_BUTTON))
                }
            }
        }
    }

    override fun askForTipAmount(
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    ) {
        // The callback runs before any response in both modes, so a test can assert the prompt
        // indices and digit limits it was called with.
        onAskForTipCalled?.invoke(
            topLinePromptIndex,
            secondLinePromptIndex,
            thirdLinePromptIndex,
            maxNumIntDigits,
            numFractalDigits,
            numberPlaceHolder
        )
        // In unit tests the sign of `tippingPair.second` picks the outcome. A positive value is
        // entered as the tip in cents, zero presses cancel, and a negative value raises an async
        // tip-entry exception.
        if (isUnitTesting) {
            val tipAmountInCents = tippingPair.second
            if (tipAmountInCents > 0) {
                dispatch(MiuraActions.TipAmountEntered(tipAmountInCents))
            } else if (tipAmountInCents == 0) {
                dispatch(MiuraActions.KeyPressed(OnoMiuraButton.CANCEL_BUTTON))
            } else {
                dispatch(
                    MiuraActions.AsyncProcessException(
                        MiuraCommandType.TIP_AMOUNT_ENTRY,
                        "Miura Error: The tip amount is negative"
                    )
                )
            }
        } else {
            // Outside unit tests the remainder of `tippingPair.second` by 3 picks the outcome. The
            // default 0 gives a random tip from 100 to 10000 cents in steps of 100. An accepted
            // 151 gives 1 and the cancellation exception. Any other remainder, including a
            // negative one such as -1, falls to the last branch. That branch uses `dispatch`
            // directly, so it is not delayed.
            when (tippingPair.second % 3) {
                0 -> userInteraction(MiuraActions.TipAmountEntered((1..100).random() * 100))

                1 -> userInteraction(
                    MiuraActions.AsyncProcessException(
                        MiuraCommandType.TIP_AMOUNT_ENTRY,
                        "Mock: The cardholder cancelled the tip amount entry screen"
                    )
                )
                else -> dispatch(
                    MiuraActions.AsyncProcessException(
                        MiuraCommandType.TIP_AMOUNT_ENTRY,
                        "Mock: Card Machine InternalError"
                    )
                )
            }
        }
    }

    /**
     * The serial number must be non-empty, because `last()` is called on it outside unit tests.
     */
    override fun connect(terminal: Terminal) {
        if (!isUnitTesting) {
            // The model follows the parity of the last character's code. For "serialNumber1234",
            // '4' has code 52, which is even, so the model is M010. An odd code yields null, and
            // the elvis operator maps it to SHUTTLE.
            terminalModel = if (terminal.serialNumber.last().code % 2 == 0) {
                TerminalModel.M010
            } else {
                null
            } ?: TerminalModel.SHUTTLE

            // The regex matches the last n characters of the current serial, where n is the new
            // serial's length, and replaces them with the new serial. For example, "012-3456789"
            // with serial "1234" becomes "012-3451234". A serial longer than the current one finds
            // no match and leaves the value unchanged.
            terminalSerialNo = ".{${terminal.serialNumber.length}}$".toRegex()
                .replace(terminalSerialNo, terminal.serialNumber)
        }

        // Configured failures repeat on every connect in unit tests, because `takeIf` keeps the
        // mode. Outside unit tests `takeIf` returns null, so the failure happens once. Since the
        // success branch then arms a random failure, connections alternate between success and
        // failure.
        when (failConnectionMode) {
            FailConnectionMode.CONNECTION_FAILED -> {
                failConnectionMode = failConnectionMode.takeIf { isUnitTesting }
                dispatch(
                    MiuraActions.TerminalConnectionFailed(
                        null
                    )
                )
            }

            // A half-paired terminal produces only a Bluetooth pairing event in the PAIRING bond
            // state. No connected or failed action is dispatched, so the connection flow is left
            // waiting.
            FailConnectionMode.TERMINAL_HALF_PAIRED -> {
                failConnectionMode = failConnectionMode.takeIf { isUnitTesting }
                dispatch(
                    BluetoothActions.DeviceIsPairing(
                        device = BluetoothDevice(
                            address = terminal.address,
                            name = "Miura 123456",
                            bondState = BluetoothBondState.STATE_PAIRING
                        )
                    )
                )
            }

            else -> {
                // Without a configured failure, a random one is armed for the next connection
                failConnectionMode = if (isUnitTesting) failConnectionMode
                    else FailConnectionMode.values().random()
                dispatch(MiuraActions.TerminalConnected())
            }
        }
    }

    /**
     * The terminal is reported available at once; nothing here waits before dispatching.
     */
    override fun delaySetTerminalAvailable(terminal: Terminal) {
        dispatch(
            TerminalActions.TerminalAvailable(
                terminal = terminal
            )
        )
    }

    override fun disconnect() {
        dispatch(MiuraActions.TerminalDisconnected(null))
    }

    /**
     * With `startWitchCardInserted` set, the inserted-card fixture is reported. Otherwise card
     * data with a default card status is reported.
     */
    override fun enableCardDataEvents() {
        if (startWitchCardInserted) {
            dispatch(MiuraActions.CardData(onoMiuraCardData = insertedCardData))
        } else {
            dispatch(
                MiuraActions.CardData(
                    onoMiuraCardData = OnoMiuraCardData(
                        cardStatus = OnoMiuraCardData.OnoMiuraCardStatus()
                    )
                )
            )
        }
    }

    /**
     * Always reports an empty key check value map.
     */
    override fun getKeyCheckValues() {
        dispatch(
            TerminalActions.GotKeyCheckValues(keys = mapOf())
        )
    }

    /**
     * `delayInSeconds` is not used. Each call uses up one of `delayCheckBatteryStatusResponses`
     * and dispatches a battery status command. For example, a count of 2 lets two calls dispatch
     * and the third does nothing.
     */
    override fun delayGetDeviceBatteryStatus(delayInSeconds: Int) {
        if (delayCheckBatteryStatusResponses > 0) {
            delayCheckBatteryStatusResponses--
            dispatch(MiuraCommands.GetBatteryStatusInfo())
        }
    }

    /**
     * Shared fixtures. `terminal` is sent with the PIN timeout action, and the two card data
     * values are reported by the transaction, display and card event paths.
     */
    companion object {
        val terminal = Terminal(
            address = "terminalAddress:12:34",
            serialNumber = "serialNumber1234",
            manufacturer = Manufacturer.MIURA,
            model = TerminalModel.M010,
            isPaired = true
        )

        /**
         * Swipe fixture: no card present, not EMV compatible, with magnetic stripe data and tracks
         * 1 and 2 available.
         */
        val swipedCardData = OnoMiuraCardData(
            null,
            "mockAnswerToReset",
            track1Data = SensitiveString("mockTrackData"),
            cardStatus = OnoMiuraCardData.OnoMiuraCardStatus(
                cardPresent = false,
                emvCompatible = false,
                msrDataAvailable = true,
                track1DataAvailable = true,
                track2DataAvailable = true,
                track3DataAvailable = false
            ),
            ksnTrack2 = SensitiveString("mockTrackKSN"),
            plainTrack1Data = SensitiveString("mockPlainTrack1Data"),
            maskedTrack2Data = OnoMiuraCardData.OnoMiuraTrack2Data(
                null,
                false,
                SensitiveString(value = "1234567890"),
                SensitiveString(value = "12/30"),
                "901"
            )
        )

        /**
         * Inserted-card fixture: it keeps the swipe fixture's track data but marks the card
         * present and EMV compatible, and turns off magnetic stripe availability.
         */
        val insertedCardData = swipedCardData.copy(
            cardStatus = swipedCardData.cardStatus
                ?.copy(
                    cardPresent = true,
                    emvCompatible = true,
                    msrDataAvailable = false
                )
        )
    }

    /**
     * Outside unit tests every read adds the "emv.cfg" entry to a new map. The stored field is
     * never changed, so a value assigned here still gets the entry when read.
     */
    var pedConfig = mapOf("foo" to "bar")
        get() = if (isUnitTesting) field else field.plus("emv.cfg" to "ONO-9999.0.0")

    /**
     * Reported by `getP2PEStatus`. `injectKeys` can set it back to these same initial values.
     */
    var p2peStatus =  OnoMiuraP2PEStatus(
            isInitialised = false,
            isPINReady = true,
            isSREDReady = true
        )

    /**
     * `startTransaction` checks the tap, insert and swipe flags in that order. The first flag that
     * is true and allowed by the prompt mode decides the card event. Outside unit tests
     * `setupTransactionFlowForAmount` overwrites these flags.
     */
    var cardSwiped = true
    var cardTapped = true
    var cardInserted = true
    /**
     * `askForPin` here controls the TLV suffix, the PIN status events in `maybePinEntry` and the
     * swipe service code. `pinEntryMode` controls how `askForPin()` answers. A null value makes
     * the PIN request fail.
     */
    var pinEntry: MockingPinEntry? = null
    var fallbackMode: FallbackMode? = null
    /**
     * Used as the swipe service code only when no PIN is requested.
     */
    var serviceCode: Int? = null

    /**
     * Reported as the "Serial" capability. Outside unit tests `connect` overwrites its tail with
     * the terminal's serial.
     */
    var terminalSerialNo = "012-3456789"
    var terminalModel = TerminalModel.SHUTTLE
    var isKeypadEnabled = true
    var batteryStatus = OnoMiuraBatteryStatus(0, 10)
    /**
     * When a PIN is requested, each read appends a fixed suffix to a new value. The field keeps
     * its original value, so repeated reads never build up the suffix.
     */
    var emvAuthorizationTLV = SensitiveString(value = "8a023030")
        get() = if (pinEntry?.askForPin == true) {
            SensitiveString(field.value.plus("DFAE040100DFAE050100"))
        } else field

    /**
     * Follows the same suffix rule as `emvAuthorizationTLV`, applied to the tapped-card TLV.
     */
    var nfcAuthorizationTLV = SensitiveString(value = "8a023030")
        get() = if (pinEntry?.askForPin == true) {
            SensitiveString(field.value.plus("DFAE040100DFAE050100"))
        } else field

    /**
     * Returned by a successful `processARPC`.
     */
    var finalizationTlv = SensitiveString(value = "E3FOO")
    /**
     * When null, `rkiFinished` dispatches nothing at all.
     */
    var rkiUpdate: AvailableUpdate? = null
    /**
     * A non-null message turns key injection into an async exception that carries this text.
     */
    var keyInjectionFailureMessage: String? = null
    /**
     * A non-null message turns the P2PE file fetch into an async exception that carries this text.
     */
    var getP2peFilesErrorMessage: String? = null
    /**
     * When true, a successful key injection sets `p2peStatus` back to its initial values.
     */
    var updateP2PeStatusOnRkiSuccess = false
    /**
     * The number of calls to `delayGetDeviceBatteryStatus` that still dispatch a battery status
     * command.
     */
    var delayCheckBatteryStatusResponses = 0
    /**
     * Chooses which action list `hardResetAndReconnectDevice` replays.
     */
    var reconnectAfterHardReset = true
    /**
     * When false, `performUpdate` dispatches nothing, so the update never reports as finished.
     */
    var finishUpdateAutomatically = true
    /**
     * `first` accepts the tip prompt in unit tests, and `second` is the tip in cents. Outside unit
     * tests the prompt handler overwrites this pair when it accepts.
     */
    var tippingPair: Pair<Boolean, Int> = Pair(false, 0)

    /**
     * Null means connections succeed. Each other flag below switches its matching query to a
     * failure action that gives the reason "mocked failure".
     */
    var failConnectionMode: FailConnectionMode? = null
    var failUpdate: Boolean = false
    var failProcessArpc: Boolean = false
    var failEmv: Boolean = false
    var failGetPEDConfig: Boolean = false
    var failP2peStatus: Boolean = false
    var failGetSoftwareInfo: Boolean = false
    var failGetBatteryStatus: Boolean = false
    var failGetBluetoothInfo: Boolean = false
    var failGetDeviceCapabilities: Boolean = false
    var failAbortingTransaction: Boolean = false
    var failTextDisplayMessage: Boolean = false
    /**
     * When set, a successful capability query dispatches battery status before the capabilities.
     */
    var dispatchBatteryStatusOnConnect: Boolean = false
    /**
     * Checked before any card data and never cleared, so every transaction fails until this is set
     * back to null.
     */
    var startTransactionError: OnoMiuraTransactionError? = null
    var onAskForTipCalled: ((
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    ) -> Unit)? = null

    /**
     * A one-shot override: `startTransaction` reports it once and then clears it.
     */
    var overrideNextCardData: OnoMiuraCardData? = null
    /**
     * Makes `enableCardDataEvents` report an inserted card, and stops the insert branch of
     * `startTransaction` from reporting card data.
     */
    var startWitchCardInserted: Boolean = false
    /**
     * Makes `startTransaction` call `abortTransaction` instead of presenting a card.
     */
    var abortBeforeCardPresentation: Boolean = false

    /**
     * Before the result, one file-write progress event is sent whose last argument is the map size
     * plus one; for example, 3 entries give 4.
     */
    override fun injectKeys(keyInjectionDataMap: SensitiveMap) {
        dispatch(
            MiuraActions.WritingFileToPed(
                "MockFileName.ext",
                512,
                1,
                keyInjectionDataMap.valueMap.size+1
            )
        )
        if (keyInjectionFailureMessage == null) {
            if (updateP2PeStatusOnRkiSuccess) {
                p2peStatus = OnoMiuraP2PEStatus(
                    isInitialised = false,
                    isPINReady = true,
                    isSREDReady = true
                )
            }
            dispatch(MiuraActions.KeyInjectionSuccessful())
        } else {
            dispatch(
                MiuraActions.AsyncProcessException(
                    MiuraCommandType.TERMINAL_KEY_INJECTION,
                    keyInjectionFailureMessage!!
                )
            )
        }
    }

    /**
     * A progress event is sent first, then the RKI files, unless an error message is configured.
     * In that case only the exception is dispatched.
     */
    override fun getDeviceP2PEFiles() {
        if (getP2peFilesErrorMessage == null) {
            if (isUnitTesting) {
                dispatch(MiuraActions.GetFileProgress("MockFileName.ext", 99.9f, 1, 1))
            } else {
                // The step is random from 1 to 5. With step 5 the values are 1, 6, 11 and 16,
                // giving four events with indices 0 to 3 and a total count of 4.
                val fileProgressSteps = (1..20).step((1..5).random())
                fileProgressSteps.forEachIndexed { index, i ->
                    dispatch(MiuraActions.GetFileProgress(
                        "MockFileName_$index.ext", i.toFloat(),index, fileProgressSteps.count()))
                }
            }
            dispatch(MiuraActions.RkiFiles(rkiRequestData = SensitiveMap(mapOf("foo" to "bar"))))
        } else {
            dispatch(
                MiuraActions.AsyncProcessException(
                    MiuraCommandType.TERMINAL_GET_P2PE_FILES,
                    getP2peFilesErrorMessage!!
                )
            )
        }
    }

    /**
     * Built from the current serial and model on every call, so values changed by `connect` are
     * reported.
     */
    private fun deviceCapabilities(): List<OnoMiuraDeviceCapability> = listOf(
        OnoMiuraDeviceCapability(
            name = "Serial",
            value = terminalSerialNo
        ),
        OnoMiuraDeviceCapability(
            name = "Hardware",
            value = terminalModel.name
        )
    )

    /**
     * The display result is dispatched first, then any fallback is simulated.
     */
    override fun displayText(miuraText: OnoMiuraText) {
        if (failTextDisplayMessage) {
            dispatch(MiuraActions.TextDisplayFailed(text = miuraText))
        } else {
            dispatch(MiuraActions.TextDisplayedSuccessfully(shownText = miuraText))
        }

        if (fallbackMode != null) {
            // Builds the prompt the card flow would show after this fallback. Only its third line
            // is used below, and a fixed currency and a zero amount are passed to build it.
            val expectedNextDisplayText = when (fallbackMode!!) {
                FallbackMode.NFC_TO_CHIP -> OnoMiuraText.presentCardPrompt(
                    cardPresentationMode = CardPromptMode.INSERT_OR_SWIPE,
                    transactionCurrency = OnoCurrency.ZAR,
                    amountInCents = 0
                )

                FallbackMode.CHIP_TO_SWIPE -> OnoMiuraText.presentCardPrompt(
                    cardPresentationMode = CardPromptMode.SWIPE_ONLY,
                    transactionCurrency = OnoCurrency.ZAR,
                    amountInCents = 0
                )

                else -> OnoMiuraText.presentCardPrompt(
                    cardPresentationMode = CardPromptMode.INSERT_ONLY,
                    transactionCurrency = OnoCurrency.ZAR,
                    amountInCents = 0
                )
            }

            // A null third line only prints "ignored", and a third line that differs does nothing.
            // A match sends inserted-card data for NFC_TO_CHIP and swiped-card data for
            // CHIP_TO_SWIPE. SWIPE_TO_CHIP can match the insert-only prompt but sends nothing.
            miuraText.thirdLineMaxOf21Chars.let {
                when (it) {
                    null -> print("ignored")
                    expectedNextDisplayText.thirdLineMaxOf21Chars -> {
                        when (fallbackMode) {
                            FallbackMode.NFC_TO_CHIP -> dispatch(
                                MiuraActions.CardData(onoMiuraCardData = insertedCardData)
                            )
                            FallbackMode.CHIP_TO_SWIPE -> dispatch(
                                MiuraActions.CardData(onoMiuraCardData = swipedCardData)
                            )
                            else -> {}
                        }
                    }
                }
            }

        }
    }

    /**
     * "Awaiting card" is dispatched at once, and everything else runs after 3 seconds, or inline
     * in unit tests. The steps run in this order: amount-based setup, the configured start error,
     * the one-shot card data override, the pre-presentation abort, then the tap, insert and swipe
     * branches. Each step ends the flow once it fires.
     */
    override fun startTransaction(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        cardPresentationMode: CardPromptMode
    ) {
        dispatch(TransactionActions.AwaitingCard())
        maybeDelayed(3) {
            if (!isUnitTesting) {
                // Outside unit tests the amount decides all card flags, so flags set by hand only
                // take effect in unit tests.
                setupTransactionFlowForAmount(transactionAmount)
            }

            if (startTransactionError != null) {
                dispatch(
                    MiuraActions.StartTransactionFailed(
                        cardPresentationMode,
                        startTransactionError
                    )
                )
                return@maybeDelayed
            }

            if (overrideNextCardData != null) {
                val cardData = overrideNextCardData!!
                overrideNextCardData = null
                // For the combined tap, insert and swipe prompt, a contactless abort caused by
                // card insertion is reported before the override data, whatever kind of card that
                // data describes.
                if (cardPresentationMode == CardPromptMode.TAP_INSERT_SWIPE) {
                    dispatch(
                        MiuraActions.StartTransactionFailed(
                            cardPresentationMode,
                            OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT
                        )
                    )
                }
                dispatch(MiuraActions.CardData(onoMiuraCardData = cardData))
                return@maybeDelayed
            }

            if (abortBeforeCardPresentation) {
                // This calls the service's own abort, so `failAbortingTransaction` decides whether
                // the result is "aborted" or "unable to abort".
                abortTransaction(
                    Unclassified.Unknown(
                        -"Mock abort because abortBeforeCardPresentation=$abortBeforeCardPresentation"
                    ),
                    false
                )
                return@maybeDelayed
            }

            when {
                // With NFC_TO_CHIP the tap fails with a random error whose name starts with
                // CONTACTLESS_INSERT. Otherwise the tapped-card TLV is sent, with the PIN suffix
                // when a PIN is requested.
                cardTapped && cardPresentationMode.canTapCard() -> {
                    if (fallbackMode == FallbackMode.NFC_TO_CHIP) {
                        val insertCardError = OnoMiuraTransactionError.values()
                            .filter { it.name.startsWith("CONTACTLESS_INSERT", ignoreCase = true) }
                            .random()
                        dispatch(
                            MiuraActions.StartTransactionFailed(
                                cardPresentationMode,
                                insertCardError
                            )
                        )
                        return@maybeDelayed
                    } else {
                        dispatch(MiuraActions.CardTapped(nfcAuthorizationTLV))
                        return@maybeDelayed
                    }
                }
                // Both branches report a contactless abort caused by card insertion, whatever the
                // prompt mode. The inserted-card data follows only when the session did not start
                // with a card already inserted.
                cardInserted && cardPresentationMode.canInsertCard() -> {
                    if (startWitchCardInserted) {
                        dispatch(
                            MiuraActions.StartTransactionFailed(
                                cardPresentationMode,
                                OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT
                            )
                        )
                    } else {
                        dispatch(
                            MiuraActions.StartTransactionFailed(
                                cardPresentationMode,
                                OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT
                            )
                        )
                        dispatch(MiuraActions.CardData(onoMiuraCardData = insertedCardData))
                    }
                    return@maybeDelayed
                }
                cardSwiped && cardPresentationMode.canSwipeCard() -> {
                    // Codes 901 to 907 are tried in a shuffled order, and the first one that
                    // `shouldAskForPin` accepts becomes the service code. Which accepted code is
                    // picked varies between runs. If none is accepted, the service code is null.
                    val cardDataToReport = if (pinEntry != null && pinEntry!!.askForPin) {
                        val shuffledPinCodes = (901..907).shuffled()
                        val pinCodeString = shuffledPinCodes
                            .firstOrNull { OnoTransactionUtils.shouldAskForPin(it.toString()) }
                            ?.toString()

                        swipedCardData.copy(
                            plainTrack2Data = swipedCardData.plainTrack2Data?.copy(serviceCode = pinCodeString),
                            maskedTrack2Data = swipedCardData.maskedTrack2Data?.copy(serviceCode = pinCodeString)
                        )
                    } else {
                        if (serviceCode != null) {
                            val serviceCodeString = serviceCode.toString()
                            swipedCardData.copy(
                                plainTrack2Data = swipedCardData.plainTrack2Data?.copy(serviceCode = serviceCodeString),
                                maskedTrack2Data = swipedCardData.maskedTrack2Data?.copy(serviceCode = serviceCodeString)
                            )
                        } else {
                            swipedCardData
                        }
                    }

                    // For SWIPE_TO_CHIP, each '9' in the swipe fixture's own service code becomes
                    // '2' or '6', for example "901" becomes "201" or "601". A missing code becomes
                    // "200". This data replaces `cardDataToReport`, so the PIN and `serviceCode`
                    // changes above are dropped.
                    val modifiedCardDataForSwipeToChipFallback = if (fallbackMode == FallbackMode.SWIPE_TO_CHIP) {
                        val fallbackServiceCode = swipedCardData.plainTrack2Data?.serviceCode
                            ?.replace('9', setOf('2', '6').random()) ?: "200"
                        swipedCardData.copy(
                            plainTrack2Data = swipedCardData.plainTrack2Data?.copy(
                                serviceCode = fallbackServiceCode
                            ),
                            maskedTrack2Data = swipedCardData.maskedTrack2Data?.copy(
                                serviceCode = fallbackServiceCode
                            )
                        )
                    } else null

                    // Only the combined prompt mode reports a contactless abort caused by swiping,
                    // before the card data.
                    if (cardPresentationMode == CardPromptMode.TAP_INSERT_SWIPE) {
                        dispatch(
                            MiuraActions.StartTransactionFailed(
                                cardPresentationMode,
                                OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_SWIPE
                            )
                        )
                    }

                    dispatch(
                        MiuraActions.CardData(onoMiuraCardData = modifiedCardDataForSwipeToChipFallback ?: cardDataToReport)
                    )
                    return@maybeDelayed
                }
                else -> {
                    // This branch runs when no allowed presentation flag is set. It reports a
                    // random error other than user cancellation and the two contactless abort
                    // errors.
                    val filterForUserCancelledError = setOf(
                        OnoMiuraTransactionError.USER_CANCELLED,
                        OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_SWIPE,
                        OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT
                    )

                    val randomError = (OnoMiuraTransactionError.values()
                        .toSet()
                        .minus(filterForUserCancelledError))
                        .random()

                    dispatch(
                        MiuraActions.StartTransactionFailed(
                            cardPresentationMode,
                            randomError
                        )
                    )
                }
            }
        }
    }

    /**
     * The checks run in this order: the forced EMV failure, the CHIP_TO_SWIPE error that allows
     * swiping, then a successful card read.
     */
    override fun doEMV(transactionAmount: Long, transactionCurrency: OnoCurrency) {
        if (failEmv) {
            dispatch(
                MiuraActions.EmvFailed(
                    OnoMiuraTransactionError.NO_SMARTCARD_IN_SLOT
                )
            )
        } else {
            if (fallbackMode == FallbackMode.CHIP_TO_SWIPE) {
                val retryCardError = setOf(
                    OnoMiuraTransactionError.CARD_READ_ERROR_MSR_ALLOWED,
                    OnoMiuraTransactionError.UNSUPPORTED_CARD_MSR_ALLOWED
                ).random()
                dispatch(MiuraActions.EmvFailed(retryCardError))
            } else {
                // Outside unit tests, an amount that is a multiple of 20 first reports application
                // selection. For example, 1500 takes this path and 1510 does not.
                // `maybePinEntry(2000)` returns 0 when no PIN is requested, so the 2000 ms offset
                // does not delay the card read in that case.
                if (!isUnitTesting && ((transactionAmount % 20).toInt() == 0)) {
                    dispatch(
                        MiuraActions.DeviceStatusChange(
                            deviceStatus = MiuraDeviceStatus.ApplicationSelection,
                            message = "Mock: onReader EmvApplicationSelection"
                        )
                    )
                    userInteraction(
                        action = MiuraActions.CardInserted(tlv = emvAuthorizationTLV),
                        startAfter = maybePinEntry(startAfter = 2000L)
                    )
                } else {
                    // `maybePinEntry()` returns 0 without a PIN. With a PIN it returns 2500, so
                    // the card read is scheduled together with the "PIN entry complete" event.
                    userInteraction(
                        action = MiuraActions.CardInserted(tlv = emvAuthorizationTLV),
                        startAfter = maybePinEntry()
                    )
                }
            }
        }
    }

    /**
     * A forced failure picks any transaction error at random.
     */
    override fun processARPC(arpc: SensitiveString) {
        if (failProcessArpc) {
            dispatch(
                MiuraActions.ArpcFailed(
                    OnoMiuraTransactionError.values().random()
                )
            )
        } else {
            dispatch(MiuraActions.ArpcProcessResult(finalizationTlv))
        }
    }

    override fun getBatteryStatus() {
        if (failGetBatteryStatus) {
            dispatch(
                MiuraActions.GetBatteryStatusFailed(
                    reason = "mocked failure"
                )
            )
        } else {
            dispatch(MiuraActions.BatteryStatusInfo(batteryStatus))
        }
    }

    override fun getBluetoothInfo() {
        if (failGetBluetoothInfo) {
            dispatch(
                MiuraActions.GetBluetoothInfoFailed(
                    reason = "mocked failure"
                )
            )
        } else {
            dispatch(MiuraActions.BluetoothInfo(mapOf()))
        }
    }

    override fun getDeviceCapabilities() {
        if (failGetDeviceCapabilities) {
            dispatch(
                MiuraActions.GetDeviceCapabilitiesFailed(
                    reason = "mocked failure"
                )
            )
        } else {
            if (dispatchBatteryStatusOnConnect) {
                dispatch(MiuraActions.BatteryStatusInfo(batteryStatus = batteryStatus))
            }
            dispatch(MiuraActions.DeviceCapabilities(deviceCapabilities = deviceCapabilities()))
        }
    }

    override fun getP2PEStatus(isKeyInjectionVerification: Boolean) {
        if (failP2peStatus) {
            dispatch(
                MiuraActions.GetP2PEStatusFailed(
                    reason = "mocked failure",
                    isKeyInjectionVerification = isKeyInjectionVerification
                )
            )
        } else {
            dispatch(
                MiuraActions.P2PEStatusInfo(
                    p2PEStatus = p2peStatus,
                    isKeyInjectionVerification = isKeyInjectionVerification
                )
            )
        }
    }

    override fun getPEDConfig() {
        if (failGetPEDConfig) {
            dispatch(
                MiuraActions.GetPEDConfigFailed(
                    reason = "mocked failure"
                )
            )
        } else {
            dispatch(
                MiuraActions.PEDConfigInfo(
                    pedConfig = pedConfig
                )
            )
        }
    }

    /**
     * Status checks are restarted before the update result is reported. The result is reported
     * against `rkiUpdate`, not against any update passed in here.
     */
    override fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?) {
        if (rkiUpdate != null) {
            dispatch(MiuraActions.RestartTerminalStatusChecks())

            dispatch(
                TerminalActions.UpdateFinished(
                    availableUpdate = rkiUpdate!!,
                    wasSuccessful = wasSuccessful,
                    errorMessage = errorMessage,
                    manufacturer = Manufacturer.MIURA
                )
            )
        }
    }

    override fun getSoftwareInfo() {
        if (failGetSoftwareInfo) {
            dispatch(
                MiuraActions.GetSoftwareInfoFailed(
                    reason = "mocked failure"
                )
            )
        } else {
            dispatch(
                MiuraActions.SoftwareInfo(
                    miuraOS = OnoMiuraOS(
                        type = "M000-TESTOS",
                        version = "7-15"
                    ),
                    miuraMPI = OnoMiuraMPI(
                        type = "M000-MPI",
                        version = "1-58"
                    )
                )
            )
        }
    }

    /**
     * `errorDetails` and `finalizeTransaction` are not used; only `failAbortingTransaction`
     * decides the result.
     */
    override fun abortTransaction(
        errorDetails: ErrorDetails,
        finalizeTransaction: Boolean
    ) {
        if (failAbortingTransaction) {
            dispatch(MiuraActions.UnableToAbortTransaction())
        } else {
            dispatch(MiuraActions.TransactionAborted())
        }
    }

    /**
     * A timeout is dispatched at once and uses the companion terminal. IGNORE only logs and
     * dispatches nothing, so the flow waits. A null entry or mode reports a PIN entry failure.
     */
    override fun askForPin(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        onoMiuraCardData: OnoMiuraCardData,
        topLineLabel: String
    ) {
        when (pinEntry?.pinEntryMode) {
            MockingPinEntry.PinEntryMode.PIN_ENTERED -> userInteraction(
                action = MiuraActions.PinDataProvided(
                    pinData = SensitiveString("MockPinData"),
                    pinKsn = SensitiveString("MockPinKSN")
                )
            )
            MockingPinEntry.PinEntryMode.BY_PASSED -> userInteraction(MiuraActions.BypassPinEntry())
            MockingPinEntry.PinEntryMode.CANCELLED -> userInteraction(MiuraActions.PinEntryCancelledOrTimeout())
            MockingPinEntry.PinEntryMode.TIMES_OUT -> dispatch(
                TransactionActions.MaybePinEntryTimeout(terminal = terminal, clientTransactionId = "tran")
            )
            MockingPinEntry.PinEntryMode.IGNORE -> println("$tag Ignoring PIN entry request")
            else -> dispatch(MiuraActions.PinEntryFailed("Mock PinEntry Error"))
        }
    }

    /**
     * Success is the opposite of `failUpdate`, and no error message is ever set.
     */
    override fun performUpdate(availableUpdate: AvailableUpdate, os: OnoMiuraOS?) {
        if (finishUpdateAutomatically) {
            dispatch(
                TerminalActions.UpdateFinished(
                    availableUpdate = availableUpdate,
                    wasSuccessful = !failUpdate,
                    errorMessage = null,
                    manufacturer = Manufacturer.MIURA
                )
            )
        }
    }

    override fun enableKeypad() {
        dispatch(MiuraActions.KeypadStatus(isEnabled = isKeypadEnabled))
    }

    /**
     * The fourth line is replaced before showing, and the text goes through `displayText`, so the
     * display failure flag and the fallback checks still apply.
     */
    override fun idleSession(miuraText: OnoMiuraText) {
        displayText(miuraText.copy(forthLineMaxOf21Chars = "with $deviceName"))
    }

    /**
     * Nothing is timed here. Any positive value dispatches the idle session command at once, while
     * zero or a negative value does nothing.
     */
    override fun showIdleTextAfterMillis(timeMillis: Long) {
        if (timeMillis > 0) {
            dispatch(MiuraCommands.IdleSession())
        }
    }

    /**
     * Outside unit tests the action is delayed, by 2 to 5 seconds at random unless the caller
     * gives a delay. In unit tests the delay is ignored.
     */
    private fun userInteraction(action: Action, startAfter: Long = (2000L..5000L).random()) {
        when (isUnitTesting) {
            true -> dispatch(action)
            false -> OnoSDK.timerFactory().startTimer(startAfter) { dispatch(action) }
        }
    }

    /**
     * Schedules seven PIN status events at 0, 500, 1000, 1500, 2000, 2500 and 2500 ms after
     * `startAfter`. It returns the time of the last event, so the caller's action can be timed to
     * follow it. For example, `startAfter` 2000 gives events from 2000 to 4500 and returns 4500.
     * Without a PIN request it returns 0, whatever `startAfter` is.
     */
    private fun maybePinEntry(startAfter: Long = 0L): Long {
        var nextActionDelayedStart = 0L
        if (pinEntry?.askForPin == true) {
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "Enter PIN"
                ),
                startAfter = 0L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "PIN Digit entered"
                ),
                startAfter = 500L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "PIN Digit entered"
                ),
                startAfter = 1000L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "PIN Digit entered"
                ),
                startAfter = 1500L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "PIN Digit entered"
                ),
                startAfter = 2000L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "Ok pressed"
                ),
                startAfter = 2500L.plus(startAfter)
            )
            userInteraction(
                action = MiuraActions.DeviceStatusChange(
                    deviceStatus = MiuraDeviceStatus.PinEntryEvent,
                    message = "PIN entry complete"
                ),
                startAfter = 2500L.plus(startAfter)
            )
            nextActionDelayedStart = 2500L.plus(startAfter)
        }
        return nextActionDelayedStart
    }

    // Chooses the card entry method, CVM and fallback scenario from the transaction amount
    private fun setupTransactionFlowForAmount(amountInCents: Long) {
        // Each CVM helper splits its band into swipe, tap and insert sub-ranges. Here 300 swipes,
        // 800 taps and 1500 inserts.
        fun noCVM() {
            pinEntry = MockingPinEntry(false)
            when {
                amountInCents <= 500L -> {
                    cardTapped = false
                    cardInserted = false
                    cardSwiped = true
                }
                amountInCents <= 1000L -> {
                    cardTapped = true
                    cardInserted = false
                    cardSwiped = false
                }
                else -> {
                    cardTapped = false
                    cardInserted = true
                    cardSwiped = false
                }
            }
        }

        fun signatureCVM() {
            pinEntry = MockingPinEntry(false)
            when {
                amountInCents <= 2500L -> {
                    cardTapped = false
                    cardInserted = false
                    cardSwiped = true
                }
                amountInCents <= 3000L -> {
                    cardTapped = true
                    cardInserted = false
                    cardSwiped = false
                }
                else -> {
                    cardTapped = false
                    cardInserted = true
                    cardSwiped = false
                }
            }
        }

        fun pinCVM() {
            pinEntry = MockingPinEntry(true, MockingPinEntry.PinEntryMode.PIN_ENTERED)
            when {
                amountInCents <= 4500L -> {
                    cardTapped = false
                    cardInserted = false
                    cardSwiped = true
                }
                amountInCents <= 5000L -> {
                    cardTapped = true
                    cardInserted = false
                    cardSwiped = false
                }
                else -> {
                    cardTapped = false
                    cardInserted = true
                    cardSwiped = false
                }
            }
        }

        fun pinAndSignatureCVM() {
            pinEntry = MockingPinEntry(true, MockingPinEntry.PinEntryMode.PIN_ENTERED)
            when {
                amountInCents <= 6500L -> {
                    cardTapped = false
                    cardInserted = false
                    cardSwiped = true
                }
                amountInCents <= 7000L -> {
                    cardTapped = true
                    cardInserted = false
                    cardSwiped = false
                }
                else -> {
                    cardTapped = false
                    cardInserted = true
                    cardSwiped = false
                }
            }
        }

        // All three flags are set, but tap is checked first in `startTransaction`, so the tap
        // fails with a contactless insert error.
        fun nfcFallback() {
            fallbackMode = FallbackMode.NFC_TO_CHIP
            cardTapped = true
            cardInserted = true
            cardSwiped = true
        }

        // With tap off, the insert branch runs, and `doEMV` then returns an error that allows
        // swiping.
        fun chipFallback() {
            fallbackMode = FallbackMode.CHIP_TO_SWIPE
            cardTapped = false
            cardInserted = true
            cardSwiped = true
        }

        when {
            amountInCents <= 2000L -> noCVM()
            amountInCents <= 4000L -> signatureCVM()
            amountInCents <= 6000L -> pinCVM()
            amountInCents <= 8000L -> pinAndSignatureCVM()
            amountInCents <= 9000L -> nfcFallback()
            amountInCents <= 10000L -> chipFallback()
            else -> {
                fallbackMode = null
                pinEntry = MockingPinEntry(true, MockingPinEntry.PinEntryMode.PIN_ENTERED)
                // Above 10000, up to 500000 taps, up to 1000000 swipes, and larger amounts insert.
                // All of these ask for a PIN.
                when {
                    amountInCents <= 500000L -> {
                        cardTapped = true
                        cardInserted = false
                        cardSwiped = false
                    }
                    amountInCents <= 1000000L -> {
                        cardTapped = false
                        cardInserted = false
                        cardSwiped = true
                    }
                    else -> {
                        cardTapped = false
                        cardInserted = true
                        cardSwiped = false
                    }
                }
            }
        }
    }

    /**
     * `askForPin` and `pinEntryMode` are independent. A PIN can be requested with a null mode, and
     * that makes `askForPin()` report a failure.
     */
    class MockingPinEntry(
        val askForPin: Boolean,
        val pinEntryMode: PinEntryMode? = null,
    ) {
        enum class PinEntryMode {
            PIN_ENTERED, BY_PASSED, CANCELLED, TIMES_OUT, IGNORE
        }
    }

    /**
     * Both modes are handled in `connect`: one reports a failed connection, and the other reports
     * only a half-paired Bluetooth device.
     */
    enum class FailConnectionMode {
        CONNECTION_FAILED, TERMINAL_HALF_PAIRED
    }

    /**
     * `setupTransactionFlowForAmount` never chooses SWIPE_TO_CHIP; that value is used only by the
     * swipe service code path and by `displayText`.
     */
    enum class FallbackMode {
        NFC_TO_CHIP, CHIP_TO_SWIPE,
        SWIPE_TO_CHIP
    }

    /**
     * Converts seconds to milliseconds for the timer. In unit tests the function runs at once, on
     * the caller's thread.
     */
    private fun maybeDelayed(seconds: Int, delayedFunction: () -> Unit) {
        when (isUnitTesting) {
            true -> delayedFunction()
            false -> OnoSDK.timerFactory().startTimer(seconds.times(1000L), delayedFunction)
        }
    }
}
