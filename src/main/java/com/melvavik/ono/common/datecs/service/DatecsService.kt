/*
 * Sits between the store and the terminal link. Commands from the store are passed on to sdk, and
 * the link's callbacks for connecting, disconnecting and incoming packets become store actions
 * sent through dispatch. Each packet is split into string fields and, by its command type, turned
 * into progress, authorisation, outcome, tip or printer actions; packets of any other command type
 * are only logged. The one piece of state, isPrinting, is raised when a receipt is sent and
 * lowered by the first printer status that is not Printing, so status reports can open and close a
 * print job.
 */
package com.melvavik.ono.common.datecs.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import com.melvavik.ono.common.datecs.models.DatecsMessagePacket
import com.melvavik.ono.common.datecs.models.DatecsPrintRequest
import com.melvavik.ono.common.datecs.service.datecs.IDatecsSDKServiceListener
import com.melvavik.ono.common.datecs.store.DatecsActions
import com.melvavik.ono.common.datecs.util.DatecsUtil
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.store.Action
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The Datecs terminal seen from the store: commands go to the link ([sdk]), and what the terminal
 * sends back over the link becomes actions. Receipts are printed on the terminal's printer.
 */
class DatecsService(
    dispatch: (Action) -> Unit,
    private val sdk: DatecsServiceProtocol
) : DatecsServiceProtocol(dispatch), IDatecsSDKServiceListener, OnoPrinterService {

    private val TAG = OnoSDK.loggingTag("datecs", "DatecsService")
    /**
     * Only while this is true do printer statuses produce PrintStarted or PrintFinished; otherwise
     * they yield only PrinterStatus.
     */
    private var isPrinting = false

    /**
     * Like the overrides below it, this passes its arguments to sdk unchanged.
     */
    override fun connect(terminal: Terminal) = sdk.connect(terminal)

    override fun disconnect() = sdk.disconnect()

    override fun startTransaction(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        clientTransactionId: String,
        tipAmountInCentsIncludedInAmount: Int,
        onoMerchantId: String,
        sdkMeta: String
    ) = sdk.startTransaction(
        transactionAmount, transactionCurrency, clientTransactionId, tipAmountInCentsIncludedInAmount, onoMerchantId, sdkMeta
    )

    override fun requestTipAmount(transactionAmount: Long, transactionCurrency: OnoCurrency) =
        sdk.requestTipAmount(transactionAmount, transactionCurrency)

    override fun terminalUpdated(terminal: Terminal) = sdk.terminalUpdated(terminal)

    override fun transactionDismissed() = sdk.transactionDismissed()

    override fun getKeyCheckValues() = sdk.getKeyCheckValues()

    override fun transactionResponse(onoTransactionResult: String) = sdk.transactionResponse(onoTransactionResult)

    override fun printReceipt(onoPrintRequest: String) {
        // The flag is raised before the request goes out, so any status reported from then on
        // counts as part of this job.
        isPrinting = true
        sdk.printReceipt(onoPrintRequest)
    }

    /**
     * Only receipts of a transaction are printed on the terminal; every printer service is handed each
     * request, and one by transaction id is a cloud terminal's.
     */
    override fun printReceipt(printRequest: OnoPrintRequest) {
        // A null from fromOnoPrintRequest skips printing and leaves isPrinting as it was;
        // otherwise the JSON goes through the String overload, which raises the flag.
        DatecsPrintRequest.fromOnoPrintRequest(printRequest)?.let { printReceipt(Json.encodeToString(it)) }
    }

    override fun checkPrinterStatus() = sdk.checkPrinterStatus()

    override fun onBluetoothConnected(terminal: Terminal, terminalInfo: TerminalInfo, serialNumber: String) =
        dispatch(DatecsActions.TerminalConnected(terminal, terminalInfo, serialNumber))

    override fun onBluetoothConnectFailed(message: String) = dispatch(DatecsActions.TerminalConnectionFailed(message))

    override fun onBluetoothDisconnected() = dispatch(DatecsActions.TerminalDisconnected(null))

    /**
     * The packets' fields are null-separated strings.
     */
    override fun onBluetoothMessage(packet: DatecsMessagePacket) {
        // Fields are read with firstOrNull and getOrNull, so a packet with too few fields falls
        // back to defaults instead of throwing.
        val fields = packet.toStringArray()
        // Enum names are matched ignoring case, so "chip" selects CHIP. An unmatched or missing
        // mode falls back to CHIP, an unmatched outcome falls back to ERROR, and a missing TLV
        // field becomes an empty SensitiveString.
        when (packet.command) {
            // The raw first field travels with its mapped state, so a text that progressState does
            // not list still reaches the store, as UNKNOWN.
            DatecsMessageType.ProgressResponse -> dispatch(
                TransactionActions.StatelessTransactionProgressUpdated(progressState(fields.firstOrNull()), fields.firstOrNull())
            )
            // The terminal read a card: presentation mode, then the TLV to authorise.
            DatecsMessageType.TransactionRequest -> dispatch(
                DatecsActions.TransactionAuthorize(
                    PresentationMode.values().firstOrNull { it.name.equals(fields.firstOrNull(), true) } ?: PresentationMode.CHIP,
                    SensitiveString(fields.getOrNull(1).orEmpty())
                )
            )
            // The outcome, e.g. "approved", and an optional message.
            DatecsMessageType.ChargeResponse -> dispatch(
                DatecsActions.TransactionCompleted(
                    TransactionState.values().firstOrNull { it.name.equals(fields.firstOrNull(), true) }
                        ?: TransactionState.ERROR,
                    fields.getOrNull(1)
                )
            )
            // A first field of "1500" gives TipAmountValue(1500). A non-integer text becomes the
            // failure reason as it is, and only a packet with no fields gets "No tip amount".
            DatecsMessageType.TipResponse -> dispatch(
                fields.firstOrNull()?.toIntOrNull()?.let { TerminalActions.TipAmountValue(it) }
                    ?: TerminalActions.TipRequestFailed(fields.firstOrNull() ?: "No tip amount")
            )
            // A missing or non-numeric code becomes -1, which still goes through the status
            // mapping.
            DatecsMessageType.PrinterStatusResponse -> printerStatus(fields.firstOrNull()?.toIntOrNull() ?: -1)
            else -> Logger.w(TAG, "onBluetoothMessage: ignored ${packet.command}")
        }
    }

    /**
     * While a receipt prints, the status tells when it started and how it ended.
     */
    private fun printerStatus(code: Int) {
        val status = DatecsUtil.statusFromDatecsStatus(code)
        if (isPrinting) {
            // Each Printing report dispatches PrintStarted again, so several may arrive for one
            // receipt; any other status ends the job.
            if (status == OnoPrinterStatus.Printing) {
                dispatch(OnoPrinterActions.PrintStarted)
            } else {
                isPrinting = false
                // A code that maps to no print result reports Successful.
                dispatch(OnoPrinterActions.PrintFinished(DatecsUtil.resultFromDatecsStatus(code) ?: OnoPrintResult.Successful))
            }
        }
        // This is sent for every report, after any print event, whether or not a receipt is
        // printing.
        dispatch(OnoPrinterActions.PrinterStatus(status))
    }

    /**
     * The progress texts the terminal sends, e.g. "AWAITING CARD".
     */
    private fun progressState(progress: String?): TransactionState = when (progress) {
        "INITIALIZED" -> TransactionState.INITIALIZED
        "AWAITING CARD" -> TransactionState.PRESENT_CARD
        "CARD PRESENTED" -> TransactionState.CARD_PRESENTED
        "SELECT APPLICATION" -> TransactionState.SELECT_EMV_APP
        "AWAITING PIN" -> TransactionState.ENTER_PIN
        "SIGNATURE" -> TransactionState.SIGNATURE_REQUIRED
        "AUTHORIZING" -> TransactionState.AUTHORIZING
        "FINALISING" -> TransactionState.FINALIZING
        else -> TransactionState.UNKNOWN
    }
}
