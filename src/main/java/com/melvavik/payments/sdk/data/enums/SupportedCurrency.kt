/*
 * Lists the ISO 4217 currency codes the SDK supports.
 */
package com.melvavik.payments.sdk.data.enums

enum class SupportedCurrency {
    ZAR, MUR, EGP
}
