/*
 * Holds the optional provider that the auth plugin calls for each request.
 */
package com.melvavik.cloud.payments.client.base

class AuthPluginConfig {
    var tokenProvider: (() -> AuthData?)? = null
}
