/*
 * Payment type of a core transaction, which Gson reads and writes as "charge" or "refund".
 */
package com.melvavik.shared.data.api.transaction

import com.google.gson.annotations.SerializedName

enum class CorePaymentType(val value: String) {

    @SerializedName("charge")
    CHARGE("charge"),

    @SerializedName("refund")
    REFUND("refund")
}
