/*
 * Wraps the optional card info that sits under the raw processing info.
 */
package com.melvavik.shared.data.api.transaction

data class RawProcessingPaymentInfo(
    val cardInfo: RawProcessingPaymentCardInfo?
)
