/*
 * Declares the Retrofit login calls, each returning an unexecuted Call that yields an
 * AuthResponse.
 */
package com.melvavik.shared.dataApi.auth

import com.melvavik.shared.data.api.auth.AuthResponse
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.api.auth.MobileAuthRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {

    @POST("/api/integration/v1/user/login")
    fun authenticateWithEmail(
        @Body body: EmailAuthRequest
    ): Call<AuthResponse>

    /**
     * This uses the same path as the email login, so only the body type tells the two requests
     * apart.
     */
    @POST("/api/integration/v1/user/login")
    fun authenticateWithMobile(
        @Body body: MobileAuthRequest
    ): Call<AuthResponse>
}
