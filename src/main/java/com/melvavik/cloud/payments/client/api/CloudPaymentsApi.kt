package com.melvavik.cloud.payments.client.api

import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest
import com.melvavik.cloud.payments.client.pos.PosDeviceClient

/**
 * Cloud Payments API
 *
 * Registers POS devices and gives access to a [PosDeviceClient] for a device.
 */
interface CloudPaymentsApi {
    /** Registers a POS device with Cloud Payments */
    suspend fun registerPosDevice(request: RegisterPosDeviceRequest): Result<PosDevice>

    /**
     * Obtain a Client for working with the provided [posDevice].
     *
     * @param posDevice the [PosDevice] on which to perform actions
     */
    fun getPosDeviceApiClient(posDevice: PosDevice): PosDeviceClient

    /**
     * Obtain a Client for working with the provided [posDeviceUuid].
     *
     * Provide the UUID for the POS Device to initialise the clients.
     */
    fun getPosDeviceApiClient(posDeviceUuid: String): PosDeviceClient
}
