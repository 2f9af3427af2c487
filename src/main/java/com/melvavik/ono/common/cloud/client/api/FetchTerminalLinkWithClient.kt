/*
 * Fetches the terminal link for an address and reports the outcome to listener, logging the start
 * and end of the FETCH_TERMINAL_LINK_REQUEST task. On success the task is ended and the link goes
 * to onTerminalLinkResult. A returned failure goes to handleErrors with a lambda that ends the
 * task and calls fetchTerminalLinkFailed with the error message.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.cloud.client.message
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName

/**
 * Attempt to fetch the terminal link for the given address, using the [PosDeviceClient].
 */
suspend fun CloudClientApiService.fetchTerminalLinkWithClient(client: PosDeviceClient, address: String) {
    try {
        with(listener) {
            logTaskBegin(ActivityTaskName.FETCH_TERMINAL_LINK_REQUEST)

            client.fetchTerminalLink(address)
                .onSuccess {
                    logTaskEnd(ActivityTaskName.FETCH_TERMINAL_LINK_REQUEST)
                    onTerminalLinkResult(it)
                }
                .exceptionOrNull()?.let {
                    handleErrors(it) {
                        logTaskEnd(ActivityTaskName.FETCH_TERMINAL_LINK_REQUEST)
                        fetchTerminalLinkFailed(it.message())
                    }
                }
        }
    } catch (e: Throwable) {
        // A thrown exception reports the failure without calling logTaskEnd, so the task started
        // above is left open.
        listener.fetchTerminalLinkFailed(e.message())
    }
}
