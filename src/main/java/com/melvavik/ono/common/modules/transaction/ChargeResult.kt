/*
 * Charge outcomes, each paired with the lowercase string used to look it up.
 */
package com.melvavik.ono.common.modules.transaction

enum class ChargeResult(
    val value: String
) {
    CHARGE_ERROR("error"),
    CHARGE_PENDING("pending"),
    CHARGE_APPROVED("approved"),
    CHARGE_DECLINED("declined"),
    CHARGE_REVERSED("reversed"),
    CHARGE_CANCELLED("cancelled"),
    CHARGE_APPROVED_CONFIRMED("approved_confirmed");

    companion object {
        /**
         * Case-insensitive match on value, null when nothing matches; e.g. "APPROVED" gives
         * CHARGE_APPROVED.
         */
        fun fromStringValue(value: String): ChargeResult? =
            ChargeResult.values().firstOrNull {
                it.value.equals(
                    value,
                    ignoreCase = true
                )
            }
    }
}
