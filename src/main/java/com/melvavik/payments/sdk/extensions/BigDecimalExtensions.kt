/*
 * Converts an amount to whole minor units, truncating past two decimals toward zero: 12.349 gives
 * 1234.
 */
package com.melvavik.payments.sdk.extensions

import java.math.BigDecimal
import java.math.RoundingMode

internal fun BigDecimal.toMinorUnits(): Long =
    setScale(2, RoundingMode.DOWN).movePointRight(2).longValueExact()
