/*
 * Simulates a receipt printer by answering print and status requests with dispatched actions. In
 * unit-test mode it replies at once with whatever printResult and printerStatus currently hold. A
 * null in either means no reply is dispatched. Otherwise a print finishes after a timer delay of
 * 1_000 with a result derived from the receipt amount. Status checks report Ready except on every
 * third call, which picks the next error status from a fixed cycle.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

class MockOnoPrinterService(private val isUnitTest: Boolean = true, dispatch: (Action) -> Unit) : Dispatcher(dispatch), OnoPrinterService {

    data class DelayedUnitTestResult<T>(
        val value: T,
        val delayMillis: Long = 0,
    )

    /**
     * Incremented before each status check and never reset. Outside unit-test mode it decides
     * which status is reported, so results depend on how many checks came before.
     */
    private var checkPrinterStatusCount = 0

    var printResult: OnoPrintResult? = null
        set(value) {
            field = value
        }

    var printerStatus: OnoPrinterStatus? = OnoPrinterStatus.Ready
        set(value) {
            field = value
        }

    override fun printReceipt(printRequest: OnoPrintRequest) {
        // PrintStarted goes out first in both modes, before any PrintFinished.
        dispatch(OnoPrinterActions.PrintStarted)

        if (isUnitTest) {
            val result = printResult
            if (result == null) {
                Logger.d("MockPrintService", "endless printing ${printRequest.id}, no final result")
            } else {
                dispatch(OnoPrinterActions.PrintFinished(result))
            }
        } else {
            // The result is computed when the timer fires, from the same request that was passed
            // in.
            OnoSDK.timerFactory().startTimer(runAfter = 1_000) {
                dispatch(OnoPrinterActions.PrintFinished(result = printResultForRequest(printRequest)))
            }
        }
    }

    override fun checkPrinterStatus() {
        val nextCheckPrinterStatusCount = ++checkPrinterStatusCount
        if (isUnitTest) {
            val status = printerStatus
            if (status == null) {
                Logger.d("MockPrintService", "endless printer status check, no final printer status result")
            } else {
                dispatch(OnoPrinterActions.PrinterStatus(status))
            }
        } else {
            when {
                // every third check cycles through the error statuses
                nextCheckPrinterStatusCount % 3 == 0 -> {
                    val errorStatuses = listOf(
                        OnoPrinterStatus.OutOfPaper,
                        OnoPrinterStatus.OverHeating,
                        OnoPrinterStatus.Busy,
                        OnoPrinterStatus.Faulty,
                        OnoPrinterStatus.NoDevice,
                        OnoPrinterStatus.Unknown,
                        OnoPrinterStatus.OtherErrorCode(Int.MAX_VALUE),
                    )
                    // Example: call 3 gives 3/3 = 1, so OverHeating. Call 6 gives Busy. Call 21
                    // gives 7 % 7 = 0, so OutOfPaper. The cycle therefore starts at OverHeating,
                    // not OutOfPaper.
                    errorStatuses[checkPrinterStatusCount / 3 % errorStatuses.size]
                }
                else -> OnoPrinterStatus.Ready
            }.let { dispatch(OnoPrinterActions.PrinterStatus(it)) }
        }
    }

    /**
     * Branches are tried in order, and each matches when the amount is at most its bound. Up to
     * 100 gives NoDevice, 101–200 Faulty, 201–300 OverHeating, 301–400 OutOfPaper, 401–500 Busy,
     * and anything above 500 succeeds. For 250: min gives 100, then 200, then 250, which matches,
     * so OverHeating. Zero and negative amounts give NoDevice.
     */
    private fun printResultForRequest(printRequest: OnoPrintRequest) = when (val amount = printRequest.receiptInfo?.amountInCents) {
        null -> OnoPrintResult.Error(OnoPrintErrorCodes.DATA_FAULT, OnoPrinterStatus.OtherError("No amount in receipt info"))
        Math.min(amount, 100) -> OnoPrintResult.Error(OnoPrinterStatus.NoDevice)
        Math.min(amount, 200) -> OnoPrintResult.Error(OnoPrinterStatus.Faulty)
        Math.min(amount, 300) -> OnoPrintResult.Error(OnoPrinterStatus.OverHeating)
        Math.min(amount, 400) -> OnoPrintResult.Error(OnoPrinterStatus.OutOfPaper)
        Math.min(amount, 500) -> OnoPrintResult.Error(OnoPrinterStatus.Busy)
        else -> OnoPrintResult.Successful
    }
}
