/*
 * Selects which receipt copies to produce. The exhaustive when maps each choice to Ono's receipt
 * type, so an unmapped new constant fails to compile.
 */
package com.melvavik.payments.sdk.data.enums

import com.melvavik.ono.common.modules.print.enums.OnoReceiptType

enum class ReceiptCopyType {
    CUSTOMER,
    MERCHANT,
    BOTH;

    fun toOnoReceiptType(): OnoReceiptType = when(this) {
        MERCHANT -> OnoReceiptType.MERCHANT
        CUSTOMER -> OnoReceiptType.CUSTOMER
        BOTH -> OnoReceiptType.BOTH
    }
}
