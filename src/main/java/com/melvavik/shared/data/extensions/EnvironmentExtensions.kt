/*
 * Maps an Environment to the base URLs of the core, terminal and CTS services and to a second
 * Environment type. Each URL mapper asks serverUrl() first, so a set system property overrides
 * every environment, null included, for all of them at once. mapEnvToUrl alone takes a non-null
 * Environment and names every value without else, so a new enum value must be added to its when
 * before it compiles.
 */
package com.melvavik.shared.data.extensions

import com.melvavik.shared.data.enums.Environment
import com.melvavik.ono.common.enums.Environment as OnoEnvironment

/** The JVM system property that, when set, points the core, terminal and cloud URLs at one server. */
const val SERVER_URL_PROPERTY = "soltatix.server.url"

/**
 * Read on every call rather than cached, so setting the property at run time redirects later
 * lookups.
 */
private fun serverUrl(): String? = System.getProperty(SERVER_URL_PROPERTY)

fun Environment.mapEnvToUrl(): String {
    return serverUrl() ?: when (this) {
        Environment.STAGING -> "https://core.staging.example"
        // Egypt shares the same core URL as PRODUCTION.
        Environment.PRODUCTION_EGYPT -> "https://core.production.example"
        Environment.PRODUCTION -> "https://core.production.example"
    }
}

/**
 * Null and every non-staging value resolve to the production core URL.
 */
fun Environment?.mapEnvToCoreBaseUrl(): String {
    return serverUrl() ?: when (this) {
        Environment.STAGING -> "https://core.staging.example"
        else -> "https://core.production.example"
    }
}

fun Environment?.mapEnvToOnoBaseUrl(): String {
    return serverUrl() ?: when (this) {
        Environment.STAGING -> "https://api.uat.terminal.example"
        // Only Egypt gets a separate terminal host; null and PRODUCTION use the default.
        Environment.PRODUCTION_EGYPT -> "https://api.egypt.terminal.example"
        else -> "https://api.terminal.example"
    }
}

// Every environment maps to the production Ono environment.
fun Environment.mapEnvToOnoEnv(): OnoEnvironment {
    return OnoEnvironment.PRODUCTION
}

fun Environment?.mapEnvToCTSBaseUrl(): String {
    return serverUrl() ?: when (this) {
        // Null goes to the terminal API host, not to a CTS host.
        null -> "https://api.terminal.example"
        // Only STAGING reaches the staging CTS host below.
        Environment.PRODUCTION_EGYPT, Environment.PRODUCTION -> "https://cts.production.example"
        else -> "https://cts.fish.staging.example"
    }
}
