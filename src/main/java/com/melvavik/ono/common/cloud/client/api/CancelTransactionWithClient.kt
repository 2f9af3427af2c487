/*
 * Cancels a POS payment through the given client. Success goes to transactionUpdated, while a
 * returned failure passes through handleErrors into handleCancelErrors, which is given
 * transactionCancelFailed.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.pos.PosDeviceClient

/**
 * Attempt to cancel the given transaction with the [PosDeviceClient].
 */
suspend fun CloudClientApiService.cancelTransactionWithClient(client: PosDeviceClient, posPaymentUuid: String) {
    try {
        client.cancelPosPayment(posPaymentUuid)
            .onSuccess {
                transactionUpdated(it)
            }
            .exceptionOrNull()?.let { handleErrors(it) { handleCancelErrors(it) { transactionCancelFailed() } } }
    } catch (e: Throwable) {
        // A thrown exception skips handleErrors and goes straight to handleCancelErrors.
        handleCancelErrors(e)  { transactionCancelFailed() }
    }
}
