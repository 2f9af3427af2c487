/*
 * Forwards every request to the rest of the chain unchanged and returns its response; besides that
 * it only builds a BODY-level HttpLoggingInterceptor whose logger writes to Timber under TAG.
 */
package com.melvavik.shared.data.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

class LoggingInterceptor : Interceptor {

    companion object {
        const val TAG = "OkHttp>"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Timber.tag(TAG).d(message)
            }
        }).apply { level = HttpLoggingInterceptor.Level.BODY }

        return chain.proceed(originalRequest)
    }
}
