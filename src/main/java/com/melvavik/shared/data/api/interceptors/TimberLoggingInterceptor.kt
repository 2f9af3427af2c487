/*
 * Logs each request and its response through Timber: the URL and connection, the request body, the
 * elapsed time and the response body, with either body replaced by a fixed notice when flagged as
 * sensitive. Reading the response body consumes it, so intercept reads it once into a string and
 * returns a copy of the response whose new body is built from those bytes by the companion's
 * extension helpers.
 */
package com.melvavik.shared.data.api.interceptors

import com.melvavik.ono.android.api.interceptors.HttpLoggingInterceptor

import kotlin.jvm.JvmStatic

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import timber.log.Timber

import java.io.IOException

class TimberLoggingInterceptor : Interceptor {
    companion object {
        const val TAG = "TimberLoggingInterceptor>"

        @JvmStatic
        fun ByteArray.create(contentType: MediaType? = null): ResponseBody {
            return Buffer().write(this).create(contentType, size.toLong())
        }

        @JvmStatic
        fun ByteString.create(contentType: MediaType? = null): ResponseBody {
            return Buffer().write(this).create(contentType, size.toLong())
        }

        @JvmStatic
        fun BufferedSource.create(contentType: MediaType? = null, contentLength: Long = -1): ResponseBody {
            return object : ResponseBody() {
                override fun contentType() = contentType
                override fun contentLength() = contentLength
                override fun source() = this@create
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()
        Timber.i("Sending request %s on %s%n", request.url, chain.connection())

        val requestBody = bodyToString(request)
        Timber.v("REQUEST BODY BEGIN\n%s\nREQUEST BODY END", requestBody)


        val response = chain.proceed(request)
        var responseBodyString = response.body?.string()
        // The original body is consumed above, so it is rebuilt from the read string
        val rebuiltBody = responseBodyString?.toByteArray()?.create(response.body?.contentType())

        val rebuiltResponse = response.newBuilder().body(rebuiltBody).build()
        val t2 = System.nanoTime()
        // Dividing by 1e6 turns nanoseconds into milliseconds, for example 2,500,000 ns prints as
        // 2.5ms; the time includes reading the response body.
        Timber.i(
            "Received response for %s in %.1fms", response.request.url,
            (t2 - t1) / 1e6
        )

        // This check only changes what is logged, since the rebuilt response already carries the
        // real body.
        if (responseBodyString != null && bodyHasSensitiveInfo(responseBodyString)) {
            responseBodyString = "Body contains sensitive content"
        }
        Timber.v("RESPONSE BODY BEGIN:\n%s\nRESPONSE BODY END", responseBodyString)
        return rebuiltResponse
    }

    private fun bodyHasSensitiveInfo(string: String): Boolean {
        return HttpLoggingInterceptor().testBodyForSensitiveInfo(string)
    }

    private fun bodyToString(request: Request): String {
        return try {
            // The body is read by writing it into a fresh Buffer; an IOException during that write
            // yields a placeholder text rather than failing the request.
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer)


            val body = buffer.readUtf8()

            if (bodyHasSensitiveInfo(body)) {
                "Sensitive body contents"
            } else {
                body
            }
        } catch (e: IOException) {
            "did not work"
        }
    }

}
