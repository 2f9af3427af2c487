/*
 * Builds the OkHttp-backed Ktor client from ClientOptions. The caller's config block runs first.
 * Default request settings (base URL, Content-Type, User-Agent) and a content negotiation
 * converter chosen by payload format are added after it. defaultContentType maps each format to
 * the header value matching the converter installed for that format, so requests are labelled the
 * way their bodies are encoded.
 */
package com.melvavik.cloud.payments.client

import android.os.Build
import com.squareup.wire.WireTypeAdapterFactory
import com.melvavik.cloud.payments.client.base.ClientOptions
import com.melvavik.cloud.payments.client.converter.ProtobufConverter
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.userAgent
import io.ktor.serialization.gson.gson

fun createPlatformHttpClient(
        clientOptions: ClientOptions,
        config: HttpClientConfig<*>.() -> Unit = {}
): HttpClient =
        HttpClient(OkHttp) {
                // Runs the caller's block first, so the defaults and content negotiation below are
                // configured after anything it sets.
                config(this)
                defaultRequest {
                        url(clientOptions.baseUrl)
                        contentType(defaultContentType(clientOptions))
                        // For example, SDK level 33 with userAgent "app/1.0" gives the header
                        // "Android/33 app/1.0".
                        userAgent("Android/${Build.VERSION.SDK_INT} ${clientOptions.userAgent ?: ""}")
                }

                install(ContentNegotiation) {
                        when (clientOptions.payloadFormat) {
                                ClientOptions.PayloadFormat.JSON ->
                                        gson {
                                                // Lets Gson read and write Wire-generated message
                                                // classes.
                                                registerTypeAdapterFactory(WireTypeAdapterFactory())
                                        }
                                ClientOptions.PayloadFormat.PROTOBUF ->
                                        register(ProtobufConverter.ProtobufContentType, ProtobufConverter())
                        }
                }
        }

/**
 * As an expression over the enum, this when must handle every payload format, keeping the header
 * in step with the converter chosen above.
 */
private fun defaultContentType(clientOptions: ClientOptions): ContentType =
        when (clientOptions.payloadFormat) {
                ClientOptions.PayloadFormat.JSON -> ContentType.Application.Json
                ClientOptions.PayloadFormat.PROTOBUF -> ProtobufConverter.ProtobufContentType
        }

/**
 * Wall-clock milliseconds since the Unix epoch, so the value moves if the device clock is changed.
 */
fun currentWithEpochMillis(): Long = System.currentTimeMillis()
