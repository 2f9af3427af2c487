/*
 * Names the deployment environments that the SDK distinguishes.
 */
package com.melvavik.payments.sdk.data.enums

enum class SDKEnvironment {
    STAGING,
    PRODUCTION,
    PRODUCTION_EGYPT
}
