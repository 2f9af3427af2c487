/*
 * Names the processors; toString gives the lowercase name, so ONO becomes "ono".
 */
package com.melvavik.ono.common.modules.transaction.enums

enum class PaymentProcessor {
    PAYWORKS,
    ONO;

    override fun toString() = name.lowercase()
}
