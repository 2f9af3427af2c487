/*
 * Provides helpers for log tags, synchronous Retrofit calls and error handling. fetch turns a Call
 * into its body, or throws a DataResult ServerException or NetworkException. logException logs an
 * exception by its type and may swap it for a NetworkException. toDataResult then wraps either
 * kind into a DataResult that carries a StatusResult error along with the given data.
 */
package com.melvavik.shared.extensions

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.shared.data.api.ApiConstants
import com.melvavik.shared.data.api.ErrorResponse
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.Call

import timber.log.Timber

/**
 * Builds the tag from the Kotlin simple class name plus '>'. An anonymous object has no simple
 * name, which gives "null>".
 */
fun <T : Any> T.TAG(): String = "${javaClass.kotlin.simpleName}>"

/**
 * The same tag, read as `this.TAG` or written as `TAG(this)`.
 */
val <T : Any> T.TAG: String get() = TAG()

@JvmName("tagOf")
fun TAG(any: Any): String = any.TAG()

// Executes the call synchronously; HTTP errors become ServerException, connection problems NetworkException
fun <ResponseType> Call<ResponseType>.fetch(): ResponseType {
    try {
        val httpResponse = execute()
        if (!httpResponse.isSuccessful) {
            var error: ErrorResponse? = null
            // A blank error body skips Gson parsing, so the exception falls back to the HTTP
            // status message. A parsed body without a message gets the localised text.
            val errorMessage = httpResponse.errorBody()?.string() ?: ""
            if (errorMessage.isNotBlank()) {
                error = Gson().fromJson(errorMessage, ErrorResponse::class.java)
            }
            error?.let {
                throw DataResult.ServerException(httpResponse.code(), error.message ?: Localise.string("paymentsSdk_unknown_server_error", "An unknown server error occurred"))
            } ?: run {
                throw DataResult.ServerException(httpResponse.code(), httpResponse.message())
            }
        }
        // A successful response with no body throws NullPointerException here. logException
        // reports that under its own tag.
        return httpResponse.body()!!
    } catch (e: ConnectException) {
        throw DataResult.NetworkException("Please check your internet connection")
    } catch (e: SocketException) {
        throw DataResult.NetworkException("Please check your internet connection")
    } catch (e: SocketTimeoutException) {
        throw DataResult.NetworkException("Please check your internet connection")
    }
}

fun Exception.logException(): Exception {
    when (this) {
        is DataResult.ServerException -> {
            // Codes outside 200..300 inclusive are logged: 404 is logged, while 200 is not.
            if (this.code !in 200..300) logException("HTTP", "Status Code: ${this.code} ${this.error}", Exception(this.error))
        }
        is NullPointerException -> logException("NullPointerException", message, this)
        is JsonParseException -> logException("JsonParseException", message, this)
        is UnknownHostException -> return DataResult.NetworkException("Please check your internet settings and try again.")
        is SocketTimeoutException -> logException("SocketTimeoutException", message, this)
        else ->  logException("UnknownException", message, this)
    }
    return this
}

private fun logException(tag: String, message: String?, throwable: Throwable) {
    // Exceptions with a null message are not logged at all.
    if (message != null) {
        Timber.tag(tag).e(throwable, message)
    }
}

internal fun <T> Exception.toDataResult(data: T): DataResult<T> {
     return when (this) {
        is DataResult.ServerException -> DataResult(StatusResult.ServerError(this.code, this.error), data)
        is DataResult.NetworkException -> DataResult(StatusResult.ServerError(ApiConstants.NETWORK_EXCEPTION_CODE, this.error), data)
        else -> DataResult(StatusResult.UnknownError(this.toString()), data)
    }
}
