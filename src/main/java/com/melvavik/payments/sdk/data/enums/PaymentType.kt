/*
 * Converts payment types between this SDK and the Ono library by matching constant names. valueOf
 * throws IllegalArgumentException when either side lacks a same-named constant.
 */
package com.melvavik.payments.sdk.data.enums

import com.melvavik.ono.common.modules.transaction.enums.PaymentType as OnoPaymentType

enum class PaymentType {
    CASH,
    CARD;

    fun toOnoPaymentType() = OnoPaymentType.valueOf(name)

    companion object {
        fun from(onoPaymentType: OnoPaymentType) = valueOf(onoPaymentType.name)
    }
}
