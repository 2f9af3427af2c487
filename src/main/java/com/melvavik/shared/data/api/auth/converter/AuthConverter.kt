/*
 * Flattens an AuthResponse's data into an Auth, passing null for the integrator name and uuid when
 * the response has no integrator.
 */
package com.melvavik.shared.data.api.auth.converter

import com.melvavik.shared.data.api.auth.Auth
import com.melvavik.shared.data.api.auth.AuthResponse

object AuthConverter {
    fun fromResponse(response: AuthResponse): Auth {
        return Auth(
            response.data.apiToken,
            response.data.onoMerchantID,
            response.data.integrator?.name,
            response.data.integrator?.uuid
        )
    }
}
