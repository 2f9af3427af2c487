/*
 * Maps numeric cardholder verification method codes to entries that carry their receipt text. The
 * companion looks codes up, and the nested object keeps the texts as compile-time constants that
 * the entries use.
 */
package com.melvavik.ono.common.modules.transaction.models

enum class CardholderVerificationMethod(val cvm: Int, val receiptDescription: String) {
    FAIL_CVM_PROCESSING(0, ReceiptDescriptions.FAIL_CVM_PROCESSING),
    PLAINTEXT_PIN_OFFLINE(1, ReceiptDescriptions.PLAINTEXT_PIN_OFFLINE),
    ENCIPHERED_PIN_ONLINE(2, ReceiptDescriptions.ENCIPHERED_PIN_ONLINE),
    PLAINTEXT_PIN_OFFLINE_AND_SIGNATURE(3, ReceiptDescriptions.PLAINTEXT_PIN_OFFLINE_AND_SIGNATURE),
    ENCIPHERED_PIN_OFFLINE(4, ReceiptDescriptions.ENCIPHERED_PIN_OFFLINE),
    ENCIPHERED_PIN_OFFLINE_AND_SIGNATURE(5, ReceiptDescriptions.ENCIPHERED_PIN_OFFLINE_AND_SIGNATURE),
    SIGNATURE(30, ReceiptDescriptions.SIGNATURE),
    NO_CVM_REQUIRED(31, ReceiptDescriptions.NO_CVM_REQUIRED);

    companion object {
        /**
         * Scans all entries in order and returns the first with a matching code. For example, 2
         * gives ENCIPHERED_PIN_ONLINE and 6 gives null.
         */
        fun fromIntOrNull(value: Int): CardholderVerificationMethod? {
            return CardholderVerificationMethod.entries.find {  it.cvm == value }
        }

        /**
         * A code with no entry falls back to the no-CVM text. For example, 4 gives "Enciphered
         * Offline PIN" and 6 gives "No CVM".
         */
        fun cvmNameOrUnknown(cvm: Int): String {
            val cvmEnum = this.fromIntOrNull(cvm)
            return cvmEnum?.receiptDescription ?: ReceiptDescriptions.NO_CVM_REQUIRED
        }
    }

    object ReceiptDescriptions {
        const val FAIL_CVM_PROCESSING = "CVM Failed"
        const val PLAINTEXT_PIN_OFFLINE = "Offline PIN"
        const val ENCIPHERED_PIN_ONLINE = "Online PIN"
        const val PLAINTEXT_PIN_OFFLINE_AND_SIGNATURE = "PIN & Sign"
        const val ENCIPHERED_PIN_OFFLINE = "Enciphered Offline PIN"
        const val ENCIPHERED_PIN_OFFLINE_AND_SIGNATURE = "Enciphered PIN & Sign"
        const val SIGNATURE = "Signature"
        const val NO_CVM_REQUIRED = "No CVM"
    }
}
