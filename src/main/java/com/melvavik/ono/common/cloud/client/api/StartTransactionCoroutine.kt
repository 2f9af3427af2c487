/*
 * Starts a payment from a request and follows it by polling, with the same interval and timeout as
 * the retry path. Updates go to handleTransactionUpdates, upstream errors go to handleErrors, and
 * anything else goes to transactionFailed. The task end is logged only from the blocks handed to
 * those two handlers.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.cloud.payments.client.utils.PollTimeoutException
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch

suspend fun CloudClientApiService.startTransactionCoroutine(
    client: PosDeviceClient,
    request: PosPaymentRequest
) {
    try {
        listener.logTaskBegin(ActivityTaskName.CLOUD_TRANSACTION_REQUEST)

        client.startPosPaymentWithPolling(
            request = request,
            pollingIntervalMs = POLL_INTERVAL_MS,
            pushForwardTimeoutMs = POLL_TIMEOUT_MS
        ).catch { t ->
            handleErrors(t) {
                // Unlike the retry path, the end is logged inside the handleErrors block, so it is
                // recorded only when that block runs.
                listener.logTaskEnd(ActivityTaskName.CLOUD_TRANSACTION_REQUEST)

                when (t) {
                    is PollTimeoutException -> transactionTimeout(t)
                    is ApiErrorException -> transactionFailed(t)
                    else -> transactionFailed(t)
                }
            }
        }.cancellable().collect { payment ->
            handleTransactionUpdates(payment) {
                listener.logTaskEnd(ActivityTaskName.CLOUD_TRANSACTION_REQUEST)
            }
        }
    } catch (t: Throwable) {
        // Errors from the collect body skip the flow catch and arrive here.
        transactionFailed(t)
    }
}
