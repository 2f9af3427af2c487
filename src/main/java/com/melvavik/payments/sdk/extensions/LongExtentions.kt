/*
 * Formats a minor-unit amount as sign, currency symbol, whole units and two-digit remainder. A
 * null currency code defaults to ZAR. For example, -12345 gives "-", the symbol, then "123.45",
 * and 5 gives "0.05".
 */
package com.melvavik.payments.sdk.extensions

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

import kotlin.math.abs

private const val FULL_PERCENTAGE = 100

private const val TWO_DECIMAL_PLACES = "%02d"

internal fun Long.toDisplayAmount(currencyCode: Int? = null): String {
    val onoCurrency = OnoCurrency.valueFromCurrencyCode(currencyCode ?: OnoCurrency.ZAR.currencyCode)
    val currencySymbol = onoCurrency.symbol
    // The sign is taken apart so that abs values drive both division and remainder, keeping
    // "-0.05" from becoming "0.-5".
    val sign = if (this < 0) "-" else ""

    return "$sign${currencySymbol}${abs(this) / 100}.${
        String.format(
                TWO_DECIMAL_PLACES, abs(
                this
        ) % 100
        )
    }"
}
