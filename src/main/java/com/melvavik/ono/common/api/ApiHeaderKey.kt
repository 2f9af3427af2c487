/*
 * Maps each API header constant to its wire name and an isSensitive flag defaulting to false; four
 * entries, the auth, integration secret and token, and transaction token, set it true.
 */
package com.melvavik.ono.common.api

enum class ApiHeaderKey(val value: String, val isSensitive: Boolean = false) {
    CORE_AUTH_TOKEN("X-Auth-Token", true),
    SDK_INTEGRATION_SECRET("SDK-Integration-Secret", true),
    SDK_INTEGRATION_TOKEN("SDK-Integration-Token", true),
    ONO_MERCHANT_ID("X-MerchantId", false),
    ONO_MERCHANT_TOKEN("X-TransactionToken", true),
    X_CORRELATION_ID("X-Correlation-ID", false),
    ONO_SDK_INSTANCE_ID("X-OnoSdk-Instance-ID", false),
    DEVICE_REQUEST_TOKEN("X-YC-Device-Token", false)
}
