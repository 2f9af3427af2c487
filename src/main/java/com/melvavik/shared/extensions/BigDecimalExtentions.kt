/*
 * Truncates a decimal amount to whole hundredths: 12.349 becomes 1234.
 */
package com.melvavik.shared.extensions

import java.math.BigDecimal
import java.math.RoundingMode

internal fun BigDecimal.toMinorUnits(): Long {
    return setScale(2, RoundingMode.DOWN)
        .movePointRight(2)
        .longValueExact()
}
