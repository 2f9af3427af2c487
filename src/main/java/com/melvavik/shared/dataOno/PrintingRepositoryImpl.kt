/*
 * Drives receipt printing through the OnoSDK printer listener in two steps. startPrint builds a
 * request, parks it in pendingPrintRequest and asks for the printer status; onPrinterStatusChanged
 * sends the parked request once a Ready status arrives. Progress and the final outcome go to the
 * LiveData that startPrint returns, while status changes also go to a separate LiveData that
 * checkPrinterStatus returns. The callbacks reach this object only after
 * setPrinterStatusListener(true) has registered it. A printer error status fails the current print
 * and drops the parked request.
 */
package com.melvavik.shared.dataOno

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.OnoMerchantInfo
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.OnoPrinterListener
import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.OnoReceiptType
import com.melvavik.ono.common.modules.print.enums.toErrorCode
import com.melvavik.ono.common.modules.print.enums.toPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.extensions.TAG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class PrintingRepositoryImpl : PrintingRepository, OnoPrinterListener {

    /**
     * Holds at most one request. A second startPrint before Ready replaces the first request,
     * which is then never sent.
     */
    var pendingPrintRequest: OnoPrintRequest? = null

    override fun setPrinterStatusListener(startListening: Boolean) {
        // This uses setValue rather than postValue, so it must run on the main thread. It clears
        // whichever print LiveData is current at the time.
        currentPrint.value = null

        if (startListening) {
            Timber.tag(this.TAG).i("initialising printer listener")
            OnoSDK.setPrinterListener(this)
        } else {
            Timber.tag(this.TAG).i("clearing printer listener")
            OnoSDK.setPrinterListener(null)
        }

    }

    /**
     * startPrint replaces this with a new instance each time, so the callbacks post to the
     * LiveData of the most recent print.
     */
    private var currentPrint = MutableLiveData<DataResult<OnoPrintResult>>()

    override fun startPrint(
        printRequestId: String,
        transactionId: String,
        receiptInfo: OnoReceiptInfo,
        merchantInfo: OnoMerchantInfo,
        transactionType: TransactionType,
        receiptType: OnoReceiptType,
        signature: Bitmap?,
        metadata: Map<String, String>?,
        duplicate: Boolean
    ): LiveData<DataResult<OnoPrintResult>> {

        currentPrint = MutableLiveData<DataResult<OnoPrintResult>>()

        Timber.tag(this.TAG).i("starting print: [$printRequestId]")
        // Printing is posted before the request is built, so the observer sees progress at once.
        // Because postValue is asynchronous, a callback value posted shortly afterwards can
        // replace it before delivery.
        currentPrint.postValue(
            DataResult(
                result = StatusResult.Printing()
            )
        )

        // setup print request: a cloud terminal prints the transaction by its id, a reader's printer the receipt
        val connectionType = TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal?.connectionType
        // A terminal on CLOUD_INTEGRATION gets FromTransactionId, which carries only the ids and
        // the duplicate flag and drops the receipt, merchant, signature and metadata. Any other
        // connection type, or no current terminal (null), builds FromReceipt with the signature
        // encoded as PNG.
        val onoPrintRequest = if (connectionType == ConnectionType.CLOUD_INTEGRATION) {
            OnoPrintRequest.FromTransactionId(id = printRequestId, transactionId = transactionId, duplicate = duplicate)
        } else OnoPrintRequest.FromReceipt(
            id = printRequestId,
            merchantInfo = merchantInfo,
            receiptInfo = receiptInfo,
            transactionType = transactionType,
            receiptType = receiptType,
            signature = signature?.toByteArray(),
            metadata = metadata,
            duplicate = duplicate
        )

        // hold print request till the printer is ready
        pendingPrintRequest = onoPrintRequest

        // The Ready status that sends the request comes back through onPrinterStatusChanged, so
        // the request is held before the status is asked for.
        OnoSDK.checkPrinterStatus()

        // Returned before anything is printed; the outcome arrives later through onPrintFinished
        // or an error status.
        return currentPrint
    }

    /**
     * Unlike currentPrint, this one instance is shared across calls, and it never receives
     * CheckingStatus values.
     */
    private val currentPrinterStatus = MutableLiveData<DataResult<OnoPrinterStatus>>()

    /**
     * Returns at once; the status reaches the returned LiveData later through
     * onPrinterStatusChanged.
     */
    override fun checkPrinterStatus(): LiveData<DataResult<OnoPrinterStatus>> {
        OnoSDK.checkPrinterStatus()
        return currentPrinterStatus
    }

    override fun onPrintFinished(printResult: OnoPrintResult) {
        Timber.tag(this.TAG).i("$ONO_SDK_TAG printFinished: [$printResult]")

        // PrintingError carries the SDK error converted with toPrinterStatus and rendered as text,
        // while data keeps the raw result.
        val status: StatusResult = when (printResult) {
            is OnoPrintResult.Successful -> StatusResult.PrintingResult()
            is OnoPrintResult.Error -> StatusResult.PrintingError(error = printResult.error.toPrinterStatus().toString())
        }

        currentPrint.postValue(
            DataResult(
                result = status,
                data = printResult
            )
        )
    }

    override fun onPrinterStatusChanged(printerStatus: OnoPrinterStatus) {
        Timber.tag(this.TAG).i("$ONO_SDK_TAG printerStatusChanged: [$printerStatus]")

        // Busy maps to PrinterBusy, and PrintRequested, Ready and PrintingComplete all count as
        // available. Faults, unknown states and timeouts become PrinterError carrying the status
        // itself.
        val status: StatusResult = when (printerStatus) {
            is OnoPrinterStatus.Busy -> StatusResult.PrinterBusy()
            is OnoPrinterStatus.PrintRequested -> StatusResult.PrinterAvailable()
            is OnoPrinterStatus.Ready -> {
                // Sent on the IO dispatcher. The pending request is cleared as it is taken, so a
                // second Ready does not send it again and a newer request is not cleared.
                pendingPrintRequest?.let { request ->
                    pendingPrintRequest = null // reset the print request
                    // The print call is launched off the callback's thread, so
                    // onPrinterStatusChanged returns without waiting for it.
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        OnoSDK.printOnoReceipt(request)
                    }
                }
                StatusResult.PrinterAvailable()
            }
            is OnoPrinterStatus.PrintingComplete -> StatusResult.PrinterAvailable()
            is OnoPrinterStatus.CheckingStatus -> StatusResult.CheckingStatus()
            is OnoPrinterStatus.OutOfPaper -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.OverHeating -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.Faulty -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.NoDevice -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.Unknown -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.OtherError -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.Printing -> StatusResult.Printing()
            is OnoPrinterStatus.TimedOut -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
            is OnoPrinterStatus.OtherErrorCode -> StatusResult.PrinterError(printerStatus.toString(), printerStatus)
        }

        // Turns any printer fault into a failed print on currentPrint. It uses the status text, or
        // a localised fallback, and the matching error code, or UNKNOWN when the status has none.
        // The parked request is dropped so that a later Ready does not print it.
        if (status is StatusResult.PrinterError) {
            currentPrint.postValue(
                DataResult(
                    result = StatusResult.PrintingError(error = status.error ?: Localise.string("printErrors_print_error_unknown", "Unknown error")),
                    data = OnoPrintResult.Error(
                        error = printerStatus.toErrorCode() ?: OnoPrintErrorCodes.UNKNOWN
                    )
                )
            )

            pendingPrintRequest = null // reset the print request
        }

        // CheckingStatus is kept off the status LiveData, so its observers see only settled
        // states.
        if (status !is StatusResult.CheckingStatus) {
            currentPrinterStatus.postValue(
                DataResult(
                    result = status,
                    data = printerStatus
                )
            )
        }
    }

    companion object {
        const val ONO_SDK_TAG = "OnoSDK>"
    }
}
