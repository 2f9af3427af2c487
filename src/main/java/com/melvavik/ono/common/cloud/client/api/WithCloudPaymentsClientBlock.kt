/*
 * Runs a block on the service's CloudPaymentsClient and passes any throwable to onException, which
 * by default logs it as an unexpected error.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.CloudPaymentsClient

internal suspend inline fun CloudClientApiService.withCloudPaymentsClientBlock(
    crossinline block: suspend CloudPaymentsClient.() -> Unit,
    noinline onException: (Throwable) -> Unit = WithCloudPaymentsClientErrorLogger(service = this)
) {
    try {
        client.block()
    } catch (e: Throwable) {
        onException(e)
    }
}
