/*
 * Default handler for withCloudPaymentsClientBlock, which logs the throwable through the service
 * as an unexpected error.
 */
package com.melvavik.ono.common.cloud.client.api

internal class WithCloudPaymentsClientErrorLogger(
    private val service: CloudClientApiService,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        service.logClientError("Unexpected error", e)
    }
}
