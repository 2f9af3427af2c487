/*
 * Registers this POS device with the cloud under a display name. On success, the service keeps the
 * returned uuid, gets a device client built from the response, and saves the uuid to a file.
 * Failures and unexpected errors are only logged.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest
import com.melvavik.ono.common.logging.Logger

class RegisterPosBlock(
    private val service: CloudClientApiService,
    private val displayName: String
) {
    suspend operator fun invoke() {
        try {
            val cloudPaymentsClient = service.client
            
            cloudPaymentsClient.registerPosDevice(RegisterPosDeviceRequest(displayName))
                .onSuccess {
                    // The identifier and device client are set on the service before the uuid is
                    // written, so the service is updated even if the write throws.
                    service.posIdentifier = it.uuid
                    service.posDeviceClient = cloudPaymentsClient.getPosDeviceApiClient(it)

                    // Save the pos identifier
                    service.fileService.writeFile(service.POS_IDENTIFIER_KEY, it.uuid)
                    Logger.i(service.TAG, "Registered Cloud$it")
                }
                .onFailure { service.logClientError("Registering POS failed", it) }
        } catch (t: Throwable) {
            service.logClientError("Unexpected error", t)
        }
    }
}
