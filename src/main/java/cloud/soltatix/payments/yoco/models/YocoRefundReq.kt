package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

/**
 * Req to Yoco API to issue a refund
 */
@Serializable
data class YocoRefundReq(
    val uuid: String,
    val transactionId: String,
    val amountInCents: Long?,
    var staffMember: YocoStaffNew,
    var userInfo: Map<String, String>?,
)
