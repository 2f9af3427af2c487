/*
 * Adds auth headers to each outgoing OkHttp request, reading the token and secret from
 * PreferenceStorage on every call, so a changed stored value applies from the next request on.
 */
package com.melvavik.shared.data.api.interceptors

import com.melvavik.shared.prefs.PreferenceStorage

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val preferenceStorage: PreferenceStorage
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var finalRequest = originalRequest
        val apiToken = preferenceStorage.apiToken
        val secret = preferenceStorage.secret

        // With both a secret and a token, the integration header pair is sent. With only a token,
        // X-Auth-Token is sent. With no token, the request goes out unchanged even if a secret is
        // stored.
        if (secret.isNotBlank() && apiToken.isNotBlank()) {
            val headers = originalRequest.headers.newBuilder()
                .add("SDK-Integration-Secret", secret)
                .add("SDK-Integration-Token", apiToken)
                .build()
            finalRequest = originalRequest.newBuilder().headers(headers).build()
        } else if (apiToken.isNotBlank()) {
            val headers = originalRequest.headers.newBuilder()
                .add("X-Auth-Token", apiToken)
                .build()
            finalRequest = originalRequest.newBuilder().headers(headers).build()
        }

        return chain.proceed(finalRequest)
    }
}
