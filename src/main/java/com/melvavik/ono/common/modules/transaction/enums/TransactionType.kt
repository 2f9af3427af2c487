/*
 * Marks whether a transaction is a sale of goods or a refund.
 */
package com.melvavik.ono.common.modules.transaction.enums

public enum class TransactionType {
    GOODS,
    REFUND,
}
