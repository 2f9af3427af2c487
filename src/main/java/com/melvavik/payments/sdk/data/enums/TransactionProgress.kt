/*
 * Pairs each transaction progress stage with human-readable status text, held in value.
 */
package com.melvavik.payments.sdk.data.enums

enum class TransactionProgress(val value: String) {

    CARD_PRESENTED("Card Presented"),
    PROCESSING("Transaction processing, check card machine for details"),
    SIGNATURE("Signature"),
    PLEASE_WAIT("Please wait"),
    ENTER_PIN("Enter PIN"),
    CANCELLING("Transaction cancelled from app")

}
