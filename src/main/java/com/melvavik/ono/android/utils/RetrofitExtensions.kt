/*
 * Runs a Retrofit call synchronously inside runAsync and reports its outcome through two
 * callbacks. A successful response with a body goes to onSuccess. A null body, an HTTP error or a
 * thrown exception becomes an ApiError passed to onFailure. For HTTP errors, the JSON error body
 * supplies the message and any extra requested fields.
 */
package com.melvavik.ono.android.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvavik.ono.android.api.model.ApiError
import com.melvavik.ono.common.runAsync
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.Call
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The same request in the form the terminal API service calls it, with the error-body fields named
 * removeFromErrorMap.
 */
@JvmName("callRequest")
fun <ResponseType> call(
    call: Call<ResponseType>,
    onSuccess: (code: Int, response: ResponseType) -> Unit,
    onFailure: (apiError: ApiError) -> Unit,
    removeFromErrorMap: List<String> = listOf()
) = call.call(onSuccess, onFailure, removeFromErrorMap)

fun <ResponseType> Call<ResponseType>.call(
    onSuccess: (code: Int, response: ResponseType) -> Unit,
    onFailure: (apiError: ApiError) -> Unit,
    fieldsToGetFromErrorBody: List<String> = listOf()
) {
    // The handler turns an uncaught throwable into ApiError.Error, using its message or, if that
    // is null, toString.
    runAsync(
        asyncExceptionHandler = CoroutineExceptionHandler { _, error ->
            onFailure(ApiError.Error(error.message ?: error.toString()))
        }
    ) {
        try {
            // execute() blocks until the response arrives, so the network call runs on whatever
            // thread runAsync provides.
            val response = this.execute()

            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response with no body is reported as a server error with its HTTP code and
                // an empty field map.
                if (body == null) {
                    onFailure(ApiError.Server(
                        code = response.code(),
                        errors = "the response had a NULL body" to mapOf()
                    ))
                    return@runAsync
                }

                // onSuccess runs inside the try, so an exception it throws is caught below and
                // also reported through onFailure.
                onSuccess(response.code(), body)
                return@runAsync
            }

            //
            // onFailure parameters
            //
            val errorMessagePair = try {
                // The message comes from errorMessage, then message, then the HTTP status text.
                // Example: body {"message":"bad","id":"7"} with fields [id, x] gives "bad" to
                // {id=7, x=null}. A missing error body or a JSON null falls back to the status
                // text with an empty map.
                response.errorBody()?.let { body ->
                    val json = Gson().fromJson(body.string(), JsonObject::class.java)

                    if (json != null) {

                        val errorMessage = json.get("errorMessage")?.asString ?:
                                json.get("message")?.asString ?: response.message()

                        val otherFieldsMap = fieldsToGetFromErrorBody
                            .associateWith { json.get(it)?.asString }

                        errorMessage to otherFieldsMap
                    } else null
                } ?: response.message() to mapOf()
            } catch (e: Exception) {
                // Malformed JSON, or a requested field holding an object or array (asString
                // throws), lands here and drops every body field.
                response.message() to mapOf()
            }

            onFailure(ApiError.Server(response.code(), errorMessagePair))
        } catch (e: Exception){

            // If there is no cause, this reads, for example, "timeout, cause: null".
            val message = "${e.message ?: e.localizedMessage}, cause: ${e.cause?.message}"
            // UnknownHostException and SocketTimeoutException are both IOException subclasses, so
            // they must be tested before the IOException branch.
            val error = when(e){
                is UnknownHostException -> ApiError.Connection(message)
                is SocketTimeoutException -> ApiError.Timeout(message)
                is IOException -> ApiError.IOError(message)
                else -> ApiError.Error(message)
            }
            onFailure(error)
        }
    }
}
