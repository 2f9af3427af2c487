/*
 * Hex tags for card data, online PIN, encrypted blob and their KSNs.
 */
package com.melvavik.ono.common.utils

internal object TlvConstants {
    const val CardData = "70"
    const val OnlinePinData = "C7"
    const val OnlinePinKsn = "C1"
    const val EncryptedBlob = "C2"
    const val EncryptedBlobKsn = "C0"
}
