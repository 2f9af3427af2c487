/*
 * Runs receipt printing and printer status checks for a screen and turns the results of the print
 * and status use cases into view states. Each use case exposes a LiveData of results, and the init
 * blocks attach those to MediatorLiveData fields. The handler methods map each StatusResult to a
 * LOADING, SUCCESS or ERROR state and also call the listeners held on YocoSDK.printParams. Print
 * requests build PrintParams from shared YocoSDK state: the print parameters, the last printed
 * transaction id, and the payment or refund result. Lifecycle callbacks start the printing
 * listener on create, and on destroy they stop it and detach the LiveData sources.
 */
package com.melvavik.payments.sdk.presentation.printing

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope

import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.toPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.payments.sdk.data.result.PrinterStatus
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.printing.PrintBinding
import com.melvavik.payments.sdk.presentation.binding.printing.PrintBindingConverter
import com.melvavik.payments.sdk.presentation.binding.printing.PrinterStatusBinding
import com.melvavik.payments.sdk.presentation.binding.printing.PrinterStatusBindingConverter
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.PrintErrorType
import com.melvavik.shared.data.params.PrintParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.domain.printing.CheckPrinterStatusUseCase
import com.melvavik.shared.domain.printing.StartPrintWithLookupUseCase
import com.melvavik.shared.domain.printing.StartPrintingListenerUseCase
import com.melvavik.shared.domain.printing.StartPrintingUseCase
import com.melvavik.shared.domain.printing.StopPrintingListenerUseCase
import com.melvavik.shared.extensions.TAG

import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.UUID

/**
 * The annotated lifecycle methods only run once this object has been added as an observer to a
 * Lifecycle, so the view model has to be registered as well as created.
 */
class PrintViewModel(
    private val context: Context,
    private val startPrintingListenerUseCase: StartPrintingListenerUseCase,
    private val stopPrintingListenerUseCase: StopPrintingListenerUseCase,
    private val checkPrinterStatusUseCase: CheckPrinterStatusUseCase,
    private val startPrintingUseCase: StartPrintingUseCase,
    private val startPrintWithLookupUseCase: StartPrintWithLookupUseCase,
    ) : BaseViewModel(), LifecycleObserver {

    /**
     * Print job state for the view. It is fed by printResult and, after startPrintWithLookup, by
     * the lookup use case. clearError and printingFailed also write to it directly.
     */
    protected val _print = MediatorLiveData<ViewState<PrintBinding>>()
    val print: LiveData<ViewState<PrintBinding>> get() = _print

    protected val _printerStatus = MediatorLiveData<ViewState<PrinterStatusBinding>>()
    val printerStatus: LiveData<ViewState<PrinterStatusBinding>>
        get() = _printerStatus

    /**
     * Results of checkPrinter arrive through this LiveData, not as a return value from execute.
     */
    private val printerStatusResult: MutableLiveData<DataResult<OnoPrinterStatus>> = checkPrinterStatusUseCase.observeResult()

    init {
        // Every status result goes through handlePrinterStatusResult, which updates _printerStatus
        // and also notifies the SDK status listener.
        _printerStatus.addSource(printerStatusResult) { handlePrinterStatusResult(it) }
    }

    private var printResult: MutableLiveData<DataResult<OnoPrintResult>> =
        startPrintingUseCase.observeResult()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block has to
     * stay below printResult or it would read an unassigned property.
     */
    init {
        _print.addSource(printResult) {
            handlePrintResult(it)
        }
    }

    /**
     * Detaching the sources stops late results from reaching the handlers after the screen is
     * gone. stopListener also runs on this same ON_DESTROY event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        _printerStatus.removeSource(printerStatusResult)
        _print.removeSource(printResult)
        startPrintingUseCase.clearObservers()
        startPrintWithLookupUseCase.clearObservers()
        checkPrinterStatusUseCase.clearObservers()
    }

    /**
     * There is no separate idle status, so clearing an error moves observers to LOADING with no
     * data.
     */
    fun clearError() {
        _print.value = ViewState(ViewState.Status.LOADING, null)
    }

    fun checkPrinter() {
        viewModelScope.launch {
            checkPrinterStatusUseCase.execute(Unit)
        }
    }

    fun startPrint() {
        viewModelScope.launch {
            val printParams = YocoSDK.printParams
            if (printParams != null) {
                // Printing the last printed transaction again counts as a duplicate
                val isDuplicate = YocoSDK.lastPrintedTransactionUUID == printParams.clientTransactionId

                // receiptInfo is null when the matching payment or refund result has no receipt
                // info. In that case the request is never sent and the view gets a DATA_FAULT
                // error.
                val parms = printParams.makePrintParams(isDuplicate)
                if (parms.receiptInfo != null)
                    startPrintingUseCase.execute(parms)
                else
                    printingFailed(context.getString(R.string.printErrors_print_error_unknown))
                
            } else {
                printingFailed(context.getString(R.string.printErrors_print_error_unknown))
            }

        }

    }

    /**
     * Unlike startPrint, duplicate is not derived from the last printed id; it defaults to true.
     * Receipt info is not checked here either.
     */
    fun startPrintWithLookup(duplicate: Boolean = true) {
        viewModelScope.launch {
            startPrintWithLookupUseCase.clearObservers()
            // Removing the source before adding it again means a repeated call does not add the
            // same source with a new observer, which MediatorLiveData rejects with an exception.
            _print.removeSource(startPrintWithLookupUseCase.observeResult())
            _print.addSource(startPrintWithLookupUseCase.observeResult()) {
                handlePrintResult(it)
            }
            val printParams = YocoSDK.printParams
            if (printParams != null) {
                startPrintWithLookupUseCase.execute(printParams.makePrintParams(duplicate))
            } else {
                printingFailed(context.getString(R.string.printErrors_print_error_unknown))
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun startListener() {
        viewModelScope.launch {
            startPrintingListenerUseCase.executeNow(Unit)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopListener() {
        viewModelScope.launch {
            stopPrintingListenerUseCase.executeNow(Unit)
        }
    }

    /**
     * The status listener is called for any result that carries data, before the when runs.
     * Results that leave the view state unchanged still reach the listener.
     */
    protected fun handlePrinterStatusResult(dataResult: DataResult<OnoPrinterStatus>) {
        Timber.tag(TAG()).d("handlePrinterStatusResult ${dataResult.result?.javaClass?.simpleName}")
        dataResult.data?.let {
            YocoSDK.printParams?.printerStatusListener?.invoke(PrinterStatus.Busy.fromOnoPrintStatus(it))
        }
        when (dataResult.result) {
            is StatusResult.PrinterAvailable -> {
                // Only PrinterAvailable gives SUCCESS. The binding is null if the result carried
                // no status data.
                _printerStatus.value = ViewState(ViewState.Status.SUCCESS, dataResult.data?.let {
                    PrinterStatusBindingConverter.fromData(it)
                })
            }
            is StatusResult.PrinterBusy, is StatusResult.CheckingStatus, is StatusResult.Printing -> {
                _printerStatus.value = ViewState(ViewState.Status.LOADING, dataResult.data?.let {
                    PrinterStatusBindingConverter.fromData(it)
                })
            }
            is StatusResult.PrinterError -> {
                _printerStatus.value = ViewState(
                    ViewState.Status.ERROR,
                    dataResult.data?.let { PrinterStatusBindingConverter.fromData(it) },
                    ErrorBinding().apply {
                        // The printer status data picks the error category. Null data or an
                        // unlisted status falls to OTHER.
                        val errorType = when (dataResult.data) {
                            is OnoPrinterStatus.Busy -> PrintErrorType.BUSY
                            is OnoPrinterStatus.OutOfPaper -> PrintErrorType.OUT_OF_PAPER
                            is OnoPrinterStatus.OverHeating -> PrintErrorType.OVERHEATED
                            is OnoPrinterStatus.Faulty -> PrintErrorType.FAULTY
                            is OnoPrinterStatus.NoDevice -> PrintErrorType.NO_DEVICE
                            is OnoPrinterStatus.TimedOut -> PrintErrorType.TIMED_OUT
                            is OnoPrinterStatus.Unknown -> PrintErrorType.UNKNOWN
                            else -> PrintErrorType.OTHER
                        }

                        type = ErrorType.PrintError(errorType)
                        // The cast holds because this branch only runs for PrinterError.
                        error = (dataResult.result as StatusResult.PrinterError).error
                    }
                )
            }
            else -> {}
        }
    }

    /**
     * Print results from startPrint and startPrintWithLookup both come here. A successful or
     * failed print notifies printResultListener before _print is updated, so the SDK callback
     * fires ahead of the view observers.
     */
    protected fun handlePrintResult(dataResult: DataResult<OnoPrintResult>) {
        Timber.tag(TAG()).d("handlePrintStateResult ${dataResult.result?.javaClass?.simpleName}")

        when (dataResult.result) {
            is StatusResult.Printing -> {
                _print.value = ViewState(ViewState.Status.LOADING)
            }
            is StatusResult.PrintingResult -> {
                // Recording the id makes a later startPrint with the same clientTransactionId
                // count as a duplicate.
                YocoSDK.lastPrintedTransactionUUID = YocoSDK.printParams?.clientTransactionId

                YocoSDK.printParams?.let { params ->
                    params.printResultListener?.invoke(
                        PrintResult(
                            params,
                            completed = true,
                            errorCode = null,
                            errorMessage = null,
                            printerStatus = _printerStatus.value?.data?.status?.let { PrinterStatus.Busy.fromOnoPrintStatus(it) },
                            ))
                }

                _print.value = ViewState(ViewState.Status.SUCCESS, dataResult.data?.let {
                    PrintBindingConverter.fromData(it)})
            }
            is StatusResult.PrintingError -> {
                val viewState = ViewState(
                    ViewState.Status.ERROR,
                    dataResult.data?.let { PrintBindingConverter.fromData(it) },
                    ErrorBinding().apply {

                        // The print error code is first converted to a printer status, and that
                        // status picks the error category. For example, an out-of-paper code gives
                        // OUT_OF_PAPER, and a status outside the list gives OTHER.
                        val printStatus = (dataResult.data as OnoPrintResult.Error).error.toPrinterStatus()
                        val errorType = when (printStatus) {
                            OnoPrinterStatus.Busy -> PrintErrorType.BUSY
                            OnoPrinterStatus.OutOfPaper -> PrintErrorType.OUT_OF_PAPER
                            OnoPrinterStatus.OverHeating -> PrintErrorType.OVERHEATED
                            OnoPrinterStatus.Faulty -> PrintErrorType.FAULTY
                            OnoPrinterStatus.NoDevice -> PrintErrorType.NO_DEVICE
                            OnoPrinterStatus.TimedOut -> PrintErrorType.TIMED_OUT
                            OnoPrinterStatus.Unknown -> PrintErrorType.UNKNOWN
                            else -> PrintErrorType.OTHER
                        }

                        type = ErrorType.PrintError(errorType)
                        error = (dataResult.data as OnoPrintResult.Error).message
                    }
                )
                YocoSDK.printParams?.let { params ->
                    params.printResultListener?.invoke(
                        PrintResult(
                            params,
                            completed = false,
                            errorCode = (viewState.data?.result as OnoPrintResult.Error).error.value,
                            errorMessage = viewState.error?.error,
                            printerStatus = _printerStatus.value?.data?.status?.let { PrinterStatus.Busy.fromOnoPrintStatus(it) },
                        ))
                }
                // Set last, after the listener has been told about the failure.
                _print.value = viewState
            }
            else -> {}
        }
    }

    /**
     * Each call makes a new printRequestId. Two requests for the same transaction share
     * clientTransactionId but differ in request id.
     */
    private fun PrintParameters.makePrintParams(duplicate: Boolean): PrintParams =
        PrintParams(
            printRequestId = UUID.randomUUID().toString(),
            clientTransactionId = this.clientTransactionId,
            merchantInfo = this.merchantInfo.toOnoMerchantInfo(),
            receiptInfo = when (this.transactionType) {
                // GOODS receipts come from the payment result and REFUND receipts from the refund
                // result. The when is exhaustive over the two SDK transaction types.
                TransactionType.GOODS ->
                    YocoSDK.getPaymentResult().receiptInfo?.toOnoReceiptInfo()
                TransactionType.REFUND ->
                    YocoSDK.getRefundResult().receiptInfo?.toOnoReceiptInfo()
            },
            transactionType = when (this.transactionType) {
                // The SDK enum is mapped to the ono transaction enum case by case.
                TransactionType.GOODS -> com.melvavik.ono.common.modules.transaction.enums.TransactionType.GOODS
                TransactionType.REFUND -> com.melvavik.ono.common.modules.transaction.enums.TransactionType.REFUND
            },
            receiptType = this.printerConfig.receiptType.toOnoReceiptType(),
            signature = this.signature,
            metadata = this.metadata,
            duplicate = duplicate,
        )

    /**
     * Builds a local DATA_FAULT error result so the view gets the same shape as a real print
     * failure. Unlike the error branch of handlePrintResult, it does not call printResultListener.
     */
    private fun printingFailed(error: String) {
        _print.value = ViewState(
            ViewState.Status.ERROR,
            PrintBindingConverter.fromData(
                OnoPrintResult.Error(OnoPrintErrorCodes.DATA_FAULT, error),
            ),
            ErrorBinding().apply {
                type = ErrorType.PrintError(PrintErrorType.DATA_FAULT)
                this.error = error
            }
        )
    }

    /**
     * Snapshot of the current status binding. It is null before any status state has been set or
     * when that state has no data.
     */
    val printerStatusValue: PrinterStatusBinding?
        get() = printerStatus.value?.data

    /**
     * Snapshot of the current print binding. It is null until a print state with data has been
     * posted.
     */
    val printStateValue: PrintBinding?
        get() = print.value?.data
}
