/*
 * Pairs each metadata key constant with the string kept in its value.
 */
package com.melvavik.ono.common.modules.ono.enums

enum class OnoMetaDataKeys(val value: String) {
    INTEGRATOR("integrator"),
    INTEGRATOR_UUID("integratorUUID"),
    TIP_AMOUNT_IN_CENTS("tipAmountInCents"),
}
