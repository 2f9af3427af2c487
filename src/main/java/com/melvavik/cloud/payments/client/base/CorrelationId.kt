package com.melvavik.cloud.payments.client.base

import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders

/**
 * A plugin that adds an [HttpHeaders.XCorrelationId] header to outgoing requests when a
 * correlation id generator is configured and yields an id.
 */
internal val CorrelationIdClientPlugin =
    createClientPlugin("CorrelationIdClientPlugin", ::CorrelationIdPluginConfig) {
        val idGenerator = pluginConfig.correlationIdGenerator
        // Runs on every request. If no generator is configured or it returns null, no header is
        // added, and append keeps any existing value.
        onRequest { request, _ ->
            idGenerator?.invoke(request)?.also { correlationId ->
                request.headers.append(HttpHeaders.XCorrelationId, correlationId)
            }
        }
    }
