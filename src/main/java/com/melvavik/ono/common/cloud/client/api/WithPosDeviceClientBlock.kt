/*
 * Runs a block on the passed PosDeviceClient and hands any throwable to onException, which by
 * default logs it through the service as unexpected.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.pos.PosDeviceClient

internal suspend inline fun CloudClientApiService.withPosDeviceClientBlock(
    client: PosDeviceClient,
    crossinline block: suspend PosDeviceClient.() -> Unit,
    noinline onException: (Throwable) -> Unit = WithPosDeviceClientErrorLogger(service = this),
) {
    try {
        client.block()
    } catch (e: Throwable) {
        onException(e)
    }
}
