package com.melvavik.cloud.payments.client.base

import io.ktor.client.request.HttpRequestBuilder

/**
 * Configuration for [CorrelationIdClientPlugin].
 */
internal class CorrelationIdPluginConfig {
    /**
     * If not null, this generator will be invoked for every outgoing request, and the resulting correlation id, if
     * any, will be added to the request in the [HttpHeaders.XCorrelationId] header.
     */
    var correlationIdGenerator: (suspend (HttpRequestBuilder) -> String?)? = null
}
