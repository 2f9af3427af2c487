/*
 * Simulates a Datecs card terminal and printer with no hardware, emitting the store actions or
 * listener packets a real device would. connect and disconnect dispatch fixed terminal events.
 * startTransaction takes one of two paths: with no listener it dispatches progress and completion
 * actions, and with a listener it feeds ProgressResponse and ChargeResponse packets into
 * onBluetoothMessage. Every delayed step goes through mockDispatch, so under unit tests the whole
 * chain runs synchronously inside the call, and otherwise each step waits on an OnoSDK timer. Tip,
 * printer status and string print requests answer with fixed results.
 */
package com.melvavik.ono.common.datecs.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import com.melvavik.ono.common.datecs.models.DatecsMessagePacket
import com.melvavik.ono.common.datecs.service.datecs.IDatecsSDKServiceListener
import com.melvavik.ono.common.datecs.store.DatecsActions
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages
import java.util.Locale

/**
 * isUnitTesting defaults to true, so a caller that omits it gets timer-free, synchronous behaviour
 * from every mockDispatch.
 */
@Suppress("unused")
internal open class MockDatecsService(
    dispatch: (Action) -> Unit,
    private val isUnitTesting: Boolean = true
) : DatecsServiceProtocol(dispatch),
    OnoPrinterService {

    val LOGGING_COMPONENT = "Datecs"
    val TAG = "MockDatecsService"

    /**
     * Read when startTransaction runs to choose the path, and read again through a safe call on
     * every packet, so clearing it mid-transaction silently drops the remaining packets.
     */
    var listener: IDatecsSDKServiceListener? = null

    /**
     * Connection always succeeds: the log marks the printer as not OK, yet TerminalConnected still
     * pairs the given terminal with the companion's fixed terminalInfo and serial string.
     */
    override fun connect(terminal: Terminal) {
        Logger.d(TAG, "printer [X]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "screen [OK]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "keypad [OK]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "tap interface [OK]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "mag interface [OK]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "icc interface [OK]", component = LOGGING_COMPONENT)
        dispatch(DatecsActions.TerminalConnected(terminal, terminalInfo, "1234567890"))
    }

    override fun disconnect() {
        dispatch(DatecsActions.TerminalDisconnected(null))
    }

    // Runs the action right away under unit tests, otherwise after the given delay
    fun mockDispatch(runAfter: Long, action: () -> Unit) {
        // Nested mockDispatch calls run depth-first on the current thread in test mode, so a whole
        // sequence finishes before its caller returns; in timer mode each delay counts from when
        // the enclosing step ran.
        if (!isUnitTesting) {
            OnoSDK.timerFactory()
                .startTimer(runAfter) {
                    action()
                }
        } else {
            action()
        }
    }

    override fun startTransaction(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        clientTransactionId: String,
        tipAmountInCentsIncludedInAmount: Int,
        onoMerchantId: String,
        sdkMeta: String
    ) {
        if (listener == null) { // start transaction logic under test
            dispatchesActions()
        } else { // call the listener
            callListenerMethods()
        }
    }

    /**
     * Each step is scheduled from inside the previous one, so with timers CARD_PRESENTED arrives
     * at 200 ms, AUTHORIZING at 1200 ms and the APPROVED completion at 2200 ms after the call.
     */
    private fun dispatchesActions() {
        mockDispatch(200) {
            dispatch(
                TransactionActions.StatelessTransactionProgressUpdated(
                    TransactionState.CARD_PRESENTED, "Awaiting Card"
                )
            )
            mockDispatch(1_000) {
                dispatch(
                    TransactionActions.StatelessTransactionProgressUpdated(
                        TransactionState.AUTHORIZING, "Authorizing transaction"
                    )
                )
                mockDispatch(1_000) {
                    dispatch(
                        DatecsActions.TransactionCompleted(
                            transactionState = TransactionState.APPROVED,
                            message = Messages.Info.DATECS_APPROVED.translated()
                        )
                    )
                }
            }
        }
    }

    private fun callListenerMethods() {

        // The progress payload is the given text encoded as UTF-8 bytes, left for the listener to
        // parse.
        fun callListenerMethodsProgress(
            service: MockDatecsService,
            progress: String
        ) {
            service.listener?.onBluetoothMessage(
                DatecsMessagePacket(
                    DatecsMessageType.ProgressResponse,
                    progress.encodeToByteArray()
                )
            )
        }

        // The charge payload is the state's enum name lower-cased with the root locale, so
        // APPROVED becomes the bytes of "approved" whatever the device language.
        fun callListenerMethodsComplete(service: MockDatecsService, transactionState: TransactionState) {
            service.listener?.onBluetoothMessage(
                DatecsMessagePacket(
                    DatecsMessageType.ChargeResponse,
                    transactionState.name.lowercase(Locale.ROOT).encodeToByteArray()
                )
            )
        }

        // progress - let's pass some unrecognized things for fun
        callListenerMethodsProgress(this, "UNRECOGNIZED_STRING_MAPPED_TO_UNKNOWN")
        // Only the first packet is sent at once; the rest follow at 200, 400, 1400, 2400, 3400,
        // 4400 and 5400 ms, with the APPROVED charge response at 6400 ms when timers are used.
        mockDispatch(200) {
            callListenerMethodsProgress(this, "INITIALIZED")
            mockDispatch(200) {
                callListenerMethodsProgress(this, "AWAITING CARD")
                mockDispatch(1_000) {
                    callListenerMethodsProgress(this, "CARD PRESENTED")
                    mockDispatch(1_000) {
                        callListenerMethodsProgress(this, "SELECT APPLICATION")
                        mockDispatch(1_000) {
                            callListenerMethodsProgress(this, "AWAITING PIN")
                            mockDispatch(1_000) {
                                callListenerMethodsProgress(this, "SIGNATURE")
                                mockDispatch(1_000) {
                                    callListenerMethodsProgress(this, "FINALISING")
                                    mockDispatch(1_000) {
                                        // success
                                        callListenerMethodsComplete(
                                            this, TransactionState.APPROVED
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tip is always 100, whatever amount or currency is passed.
     */
    override fun requestTipAmount(transactionAmount: Long, transactionCurrency: OnoCurrency) {
        Logger.d(TAG, "Request TipAmount [OK]", component = LOGGING_COMPONENT)
        Logger.d(TAG, "TipAmount Provided = 100", component = LOGGING_COMPONENT)
        dispatch(TerminalActions.TipAmountValue(100))
    }

    override fun terminalUpdated(terminal: Terminal) {
        Logger.d(TAG, "Terminal Updated [OK]", component = LOGGING_COMPONENT)
    }

    override fun transactionDismissed() {
        Logger.d(TAG, "Transaction Dismissed [OK]", component = LOGGING_COMPONENT)
    }

    override fun getKeyCheckValues() {
        Logger.d(TAG, "get KCVs [OK]", component = LOGGING_COMPONENT)
        // Reports an empty map, so nothing receives any key check value from the mock.
        dispatch(TerminalActions.GotKeyCheckValues(emptyMap()))
    }

    override fun transactionResponse(onoTransactionResult: String) {
        Logger.d(TAG, "Transaction Response: $onoTransactionResult", component = LOGGING_COMPONENT)
    }

    /**
     * PrintStarted goes out before the delay, so observers see it before PrintFinished in both
     * test and timer mode.
     */
    override fun printReceipt(onoPrintRequest: String) {
        dispatch(OnoPrinterActions.PrintStarted)
        mockDispatch(200) {
            Logger.d(TAG, "Print Receipt . . . [OK]", component = LOGGING_COMPONENT)
            dispatch(OnoPrinterActions.PrintFinished(OnoPrintResult.Successful))
        }
    }

    /**
     * After 100 ms (or at once under tests) the printer is always reported Ready.
     */
    override fun checkPrinterStatus() {
        Logger.d(TAG, "Checking printer status", component = LOGGING_COMPONENT)
        mockDispatch(100) {
            Logger.d(TAG, "printer connected . .[OK]", component = LOGGING_COMPONENT)
            Logger.d(TAG, "printer heat . . . . [OK]", component = LOGGING_COMPONENT)
            Logger.d(TAG, "printer paper . . . .[OK]", component = LOGGING_COMPONENT)
            dispatch(OnoPrinterActions.PrinterStatus(OnoPrinterStatus.Ready))
        }
    }

    override fun printReceipt(printRequest: OnoPrintRequest) {
        // no-op in the mock
    }

    companion object {
        /**
         * One instance shared by every mock and by the terminal below, and also the info sent on
         * each connect.
         */
        val terminalInfo = TerminalInfo(
            "1231231234",
            "Datecs",
            "0.1",
            "12",
            false,
            90,
            "0.1",
            "0.1",
            "1.0",
            null,
            null,
            false
        )

        /**
         * Its serial number matches the serial string that connect dispatches, so a connect with
         * this terminal reports a consistent serial.
         */
        val terminal = Terminal(
            address = "ADDRESS",
            identifier = "PP1234567890",
            serialNumber = "1234567890",
            manufacturer = Manufacturer.DATECS,
            model = TerminalModel.BLUE_PAD55,
            terminalInfo = terminalInfo
        )
    }
}
