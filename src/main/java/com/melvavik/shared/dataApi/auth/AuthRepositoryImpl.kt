/*
 * Implements AuthRepository by running the login calls and turning each response into an Auth.
 * Both methods take the same path: build the Retrofit call, run it through fetch, then pass the
 * response to AuthConverter. Each returns the Auth directly rather than through a callback, so the
 * caller waits for the result.
 */
package com.melvavik.shared.dataApi.auth

import com.melvavik.shared.data.AuthRepository
import com.melvavik.shared.data.api.auth.Auth
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.api.auth.MobileAuthRequest
import com.melvavik.shared.data.api.auth.converter.AuthConverter
import com.melvavik.shared.extensions.fetch

class AuthRepositoryImpl(
    private val authApiService: AuthApiService
) : AuthRepository {

    override fun authenticateWithEmail(request: EmailAuthRequest): Auth {
        // Nothing here catches errors, so any exception thrown by fetch or by the converter
        // reaches the caller.
        val response = authApiService.authenticateWithEmail(request).fetch()
        return AuthConverter.fromResponse(response)
    }

    override fun authenticateWithMobile(request: MobileAuthRequest): Auth {
        val response = authApiService.authenticateWithMobile(request).fetch()
        return AuthConverter.fromResponse(response)
    }
}
