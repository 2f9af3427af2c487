package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.cloud.client.message
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch

/**
 * Attempt to create a link with the given terminal, polling with the [PosDeviceClient] until the
 * link is created or has failed.
 */
suspend fun CloudClientApiService.linkTerminalWithClient(client: PosDeviceClient, terminalUuid: String) {
    try {
        listener.logTaskBegin(ActivityTaskName.LINK_TERMINAL_REQUEST)

        client.linkToTerminalWithPolling(terminalUuid)
            .catch {
                @Suppress("TooGenericExceptionCaught")
                handleErrors(it) { linkFailed(it.message()) }
            }
            .cancellable()
            .collect {
                // Other statuses are ignored, and polling keeps emitting until CREATED or FAILED.
                when (it.status) {
                    PosTerminalLink.Status.CREATED -> linkSucceeded(it)
                    // A failed link with no status message still reports a non-null reason.
                    PosTerminalLink.Status.FAILED -> linkFailed(it.status_message ?: "unspecified reason")
                    else -> { /* noop */ }
                }
            }
    } catch (e: Throwable) {
        // Unlike flow errors caught above, thrown exceptions report the failure with shouldLogTaskEnd
        // set to false.
        linkFailed(e.message(), shouldLogTaskEnd = false)
    }
}
