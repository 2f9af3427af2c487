/*
 * Polls for an existing payment by UUID. The retry task's begin is logged first, and each payment
 * update goes to handleTransactionUpdates. Upstream flow errors go through handleErrors, where
 * PollTimeoutException becomes a timeout and any other throwable becomes a failure.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.cloud.payments.client.utils.PollTimeoutException
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch

suspend fun CloudClientApiService.retryPollingTransactionCoroutine(
    client: PosDeviceClient,
    posPaymentUuid: String
) {
    try {
        listener.logTaskBegin(ActivityTaskName.RETRY_POLLING_CLOUD_TRANSACTION_REQUEST)

        client.pollForPosPayment(
            posPaymentUuid = posPaymentUuid,
            pollingIntervalMs = POLL_INTERVAL_MS,
            pushForwardTimeoutMs = POLL_TIMEOUT_MS
        ).catch { t ->
            listener.logTaskEnd(ActivityTaskName.RETRY_POLLING_CLOUD_TRANSACTION_REQUEST)

            handleErrors(t) {
                when (t) {
                    is PollTimeoutException -> transactionTimeout(t)
                    else -> transactionFailed(t)
                }
            }
        }.cancellable().collect { payment ->
            handleTransactionUpdates(payment) {
                listener.logTaskEnd(ActivityTaskName.RETRY_POLLING_CLOUD_TRANSACTION_REQUEST)
            }
        }
    } catch (t: Throwable) {
        // The flow catch operator only sees upstream errors, so anything thrown in the collect
        // body or while starting the poll lands here and is reported as a failure.
        transactionFailed(t)
    }
}
