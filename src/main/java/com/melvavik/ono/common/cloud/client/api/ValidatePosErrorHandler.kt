/*
 * Error callback that ignores the throwable and registers the POS under displayName.
 */
package com.melvavik.ono.common.cloud.client.api

internal class ValidatePosErrorHandler(
    private val service: CloudClientApiService,
    private val displayName: String,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        service.registerPos(displayName)
    }
}
