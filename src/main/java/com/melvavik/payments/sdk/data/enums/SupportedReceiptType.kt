/*
 * Lists the ways a receipt can be delivered or shown.
 */
package com.melvavik.payments.sdk.data.enums

enum class SupportedReceiptType {
    SMS,
    EMAIL,
    PRINT,
    VIEW,
    EMAIL_OR_SMS
}
