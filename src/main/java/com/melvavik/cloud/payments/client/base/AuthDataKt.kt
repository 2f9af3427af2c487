/*
 * A Ktor client plugin that reads the configured provider at install time and calls it on each
 * request. A null provider or a null AuthData adds no headers, and appended headers sit alongside
 * any existing ones.
 */
@file:JvmName("AuthDataKt")

package com.melvavik.cloud.payments.client.base

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin

val AuthHeaderClientPlugin: ClientPlugin<AuthPluginConfig> =
    createClientPlugin("AuthHeaderClientPlugin", ::AuthPluginConfig) {
        val tokenProvider = this.pluginConfig.tokenProvider

        // Adds the provider's auth headers to every outgoing request.
        onRequest { request, _ ->
            tokenProvider?.invoke()?.headers()?.forEach { (key, value) ->
                request.headers.append(key, value)
            }
        }
    }
