/*
 * A device-login response body whose three nullable fields pass unchanged, in order, into an
 * OnoDeviceLoginResult through toOnoDeviceLoginResult.
 */
package com.melvavik.ono.android.api.responses

import com.melvavik.ono.common.modules.transaction.models.OnoDeviceLoginResult

class ApiOnoDeviceLoginResponseDTO : ApiResponseDTO() {
    var transactionToken: String? = null
    var merchant: OnoDeviceLoginResult.Merchant? = null
    var errorMessage: String? = null

    fun toOnoDeviceLoginResult() = OnoDeviceLoginResult(transactionToken, merchant, errorMessage)
}
