/*
 * Sends GET, DELETE and POST requests on a Ktor HttpClient and returns each outcome as a Result.
 * Each helper builds the request from a path and an optional builder block, executes it, then
 * hands the response to bodyOrApiError. That function decodes a 2xx body as T or throws
 * ApiErrorException. Because runCatching wraps all of it, transport failures and API errors both
 * reach the caller as a failed Result.
 */
package com.melvavik.cloud.payments.client.base

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

internal suspend inline fun <reified T> HttpClient.doGet(
    path: String,
    block: HttpRequestBuilder.() -> Unit = {}
) = runCatching {
    // The method is assigned after block() runs, so a method set inside the caller's block is
    // overwritten with GET.
    val response = prepareRequest {
        url(path)
        block()
        method = HttpMethod.Get
    }.execute()

    response.bodyOrApiError<T>()
}

internal suspend inline fun <reified T> HttpClient.doDelete(
    path: String,
    block: HttpRequestBuilder.() -> Unit = {}
) = runCatching {
    val response = prepareRequest {
        url(path)
        block()
        method = HttpMethod.Delete
    }.execute()

    response.bodyOrApiError<T>()
}

internal suspend inline fun <reified T> HttpClient.doPost(
    path: String,
    block: HttpRequestBuilder.() -> Unit = {}
) = runCatching {
    val response = prepareRequest {
        url(path)
        block()
        method = HttpMethod.Post
    }.execute()

    response.bodyOrApiError<T>()
}

internal suspend inline fun <reified T> HttpClient.doPost(
    path: String,
    body: Any?,
    block: HttpRequestBuilder.() -> Unit = {}
) = runCatching {
    // block() runs before the body is set, so any body the caller sets in block is replaced by the
    // body argument.
    val response = prepareRequest {
        url(path)
        block()
        // A null body becomes NullBody, OutgoingContent is passed through unchanged, and any other
        // object is set with the type info of Any rather than its own type.
        if (body == null) {
            setBody(
                body = NullBody,
                bodyType = typeInfo<Any>()
            )
        } else if (body is OutgoingContent) {
            setBody(body)
        } else {
            setBody(
                body = body,
                bodyType = typeInfo<Any>()
            )
        }
        method = HttpMethod.Post
    }.execute()

    response.bodyOrApiError<T>()
}

// Non-2xx responses are turned into an ApiErrorException carrying the parsed problem detail.
@PublishedApi
internal suspend inline fun <reified T> HttpResponse.bodyOrApiError(): T {
    // Only statuses 200 through 299 decode as T, so a 404 falls into the error branch.
    return when (status.value) {
        in 200 until 300 -> {
            body<T>()
        }
        else -> {
            // If the error body does not decode as ProblemDetail, a 503 with a plain-text body
            // yields status 503 and the status description as detail.
            val problemDetail = try {
                body<com.melvavik.api.v1.ProblemDetail>()
            } catch (e: Throwable) {
                ProblemDetail(
                    status = status.value,
                    detail = status.description,
                )
            }

            throw ApiErrorException(
                httpMethod = request.method.value,
                httpStatusCode = status.value,
                requestPath = request.url.encodedPath,
                problemType = ProblemTypes.fromTypeUri(problemDetail.type),
                problemDetail = problemDetail
            )
        }
    }
}
