/*
 * Builds the options for one payment: a receipt delegate, optional staff, receipt, bill and note
 * values, and callbacks for pairing, state updates and completion. getMetadata flattens these,
 * plus a location set from within the module, into a string map. When the SDK-wide userInfo holds
 * the isCloudTransaction key, all of its entries are added too. Entries with blank values are then
 * dropped.
 */
package com.melvavik.payments.sdk.data.params

import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.delegates.DefaultReceiptDelegate
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PaymentStateUpdate

data class PaymentParameters(
    val receiptDelegate: ReceiptDelegate = DefaultReceiptDelegate(),
    val userInfo: Map<String, Any>? = null,
    val staffMember: YocoStaff? = null,
    val receiptNumber: String? = null,
    val billId: String? = null,
    val note: String? = null,
    val pairingCompletion: ((Map<String, Any>) -> Unit)? = null,
    val transactionCompleteNotifier: ((Int, PaymentResult) -> Unit)? = null,
    val transactionUpdateNotifier: ((PaymentStateUpdate) -> Unit)? = null
) {

    /**
     * Location only reaches the metadata if it is set before getMetadata is called.
     */
    internal var location: Location? = null

    fun getMetadata(): Map<String, String> {
        // Each += makes a new map, and a later key replaces an earlier one. So userInfo entries,
        // added last, can overwrite keys such as "note".
        var metadata = mapOf<String, String>()
        staffMember?.let { staff ->
            // User identifiers go in ahead of the staff name and number
            staff.userUUID?.let { metadata += mapOf("userUUID" to it) }
            staff.userAuthentication?.let { metadata += mapOf("userAuthentication" to it) }
            metadata += mapOf(
                "staffName" to staff.name,
                "staffNumber" to staff.staffNumber
            )
        }
        receiptNumber?.let {
            metadata += mapOf("receiptNumber" to it)
        }
        billId?.let {
            metadata += mapOf("billUUID" to it)
        }
        note?.let {
            metadata += mapOf("note" to it)
        }
        location?.let { loc ->
            metadata += mapOf(
                "latitude" to loc.latitude.toString(),
                "longitude" to loc.longitude.toString(),
                "accuracy" to loc.accuracy.toString()
            )
        }

        val isCloudTransaction =
            YocoSDK.userInfo?.containsKey("isCloudTransaction") == true
        if (isCloudTransaction) {
            YocoSDK.userInfo?.let { info ->
                val safeInfo = info.entries.map { (key, value) ->
                    key to value.toString()
                }

                metadata += safeInfo
            }

        }

        // A note of "  " is dropped here, as is a blank staffName.
        return metadata.filter { it.value.isNotEmpty() && it.value.isNotBlank() }
    }
}
