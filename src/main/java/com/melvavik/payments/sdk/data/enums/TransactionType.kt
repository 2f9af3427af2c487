/*
 * Distinguishes a sale of goods from a refund.
 */
package com.melvavik.payments.sdk.data.enums

enum class TransactionType {
    GOODS,
    REFUND
}
