/*
 * Disconnects a terminal link and reports the outcome to the listener. The client returns a
 * Result, so success and failure are handled as its two branches, and each branch logs the task
 * end before notifying.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.cloud.client.message
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName

suspend fun CloudClientApiService.unlinkTerminalCoroutine(
    client: PosDeviceClient,
    posTerminalLink: PosTerminalLink
) {
    try {
        listener.logTaskBegin(ActivityTaskName.UNLINK_TERMINAL_REQUEST)

        client.disconnectTerminalLink(
            posTerminalLinkUuid = posTerminalLink.uuid
        ).also { result ->

            result.onSuccess {
                listener.logTaskEnd(ActivityTaskName.UNLINK_TERMINAL_REQUEST)

                listener.onTerminalUnlinked(
                    posTerminalLink = posTerminalLink
                )

                // Clears the service's stored link; this is the extension receiver, not the Result
                // value.
                this.posTerminalLink = null
            }

            result.onFailure { t ->
                listener.logTaskEnd(ActivityTaskName.UNLINK_TERMINAL_REQUEST)
                listener.onTerminalUnlinkFailed(
                    message = t.message ?: "unspecified reason"
                )
            }
        }
    } catch (t: Throwable) {
        // Reached when something throws outside the Result, such as the call itself or a listener
        // callback, and reported through linkFailed rather than onTerminalUnlinkFailed.
        linkFailed(
            message = t.message(),
            shouldLogTaskEnd = false,
        )
    }
}
