/*
 * Runs a transaction receipt print as a cloud task on the linked terminal and streams its progress
 * to the service listener. The listener first hears that printing started, then gets each polled
 * status update. Errors are turned into a printer status: timeout, API error with its message, or
 * unknown. Both the flow's catch and the outer catch report through onPrintStatusFailed.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.ExecuteTaskRequest
import com.melvavik.cloud.payments.client.api.v1.TaskDefinitions
import com.melvavik.cloud.payments.client.api.v1.TaskReference
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.cloud.payments.client.utils.PollTimeoutException
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch

class PrintReceiptBlock(
    private val client: PosDeviceClient,
    private val service: CloudClientApiService,
    private val printRequest: OnoPrintRequest
) {
    suspend operator fun invoke() {
        try {
            service.listener.onPrintStatusStarted()
            Logger.d(service.TAG, "TaskDefinitions ${service.taskDefinitions}")

            // Only transaction-id requests are handled; any other request kind ends after the
            // started callback with no further listener call.
            if (printRequest is OnoPrintRequest.FromTransactionId) {
                // With no linked terminal the block returns after the started callback, so the
                // listener gets neither an update nor a failure.
                val terminal = service.posTerminalLink?.terminal ?: return
                // The print request's own id is passed as the task id, the terminal's uuid picks
                // the device, and the receipt task has its reprint flag set to false.
                val taskRequest = ExecuteTaskRequest(
                    printRequest.id,
                    terminal.uuid,
                    task_reference = TaskReference(
                        TaskDefinitions.PrintTransactionReceipt(
                            pos_transaction_reference = printRequest.transactionId,
                            reprint = false
                        )
                    )
                )

                //perform print
                client.startTaskWithPolling(taskRequest, pushForwardTimeoutMs = service.PRINT_TIMEOUT)
                    .catch {
                        // The flow's catch sees only errors from starting or polling the task; the
                        // callback then maps a poll timeout to TimedOut, an API error to
                        // OtherError with its message, and anything else to Unknown.
                        service.handleErrors(it) { error ->
                            when (error) {
                                is PollTimeoutException -> service.listener.onPrintStatusFailed(
                                    OnoPrintResult.Error(
                                        OnoPrinterStatus.TimedOut
                                    )
                                )

                                is ApiErrorException -> service.listener.onPrintStatusFailed(
                                    OnoPrintResult.Error(
                                        OnoPrinterStatus.OtherError(error.message)
                                    )
                                )

                                else -> service.listener.onPrintStatusFailed(
                                    OnoPrintResult.Error(
                                        OnoPrinterStatus.Unknown
                                    )
                                )
                            }

                        }
                    }
                    .cancellable()
                    .collect {
                        // Because catch covers only upstream errors, an exception thrown from this
                        // listener call goes to the outer catch.
                        service.listener.onPrintStatusUpdated(it)
                    }
            }
        } catch (e: Throwable) {
            // Anything thrown outside the flow's catch, including from listener callbacks, is
            // reported as an Unknown print failure.
            service.listener.onPrintStatusFailed(OnoPrintResult.Error(OnoPrinterStatus.Unknown))
        }
    }
}
