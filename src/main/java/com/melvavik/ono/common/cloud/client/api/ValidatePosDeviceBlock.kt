/*
 * Confirms the POS device with the cloud by fetching it and logging it on success; a failed fetch
 * result goes to handleErrors.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.logging.Logger

internal suspend fun CloudClientApiService.validatePosDeviceBlock(
    client: PosDeviceClient,
    displayName: String,
) {
    try {
        client.fetchPosDevice().also { result ->
            result.getOrNull()?.also { device ->
                Logger.i(TAG, "Validated Cloud$device")
            }
            // The handler given to handleErrors registers the POS under displayName when it is
            // invoked.
            result.exceptionOrNull()?.also { exception ->
                handleErrors(exception, ValidatePosErrorHandler(this, displayName))
            }
        }
    } catch (e: Throwable) {
        // Unexpected failures while validating are ignored
    }
}
