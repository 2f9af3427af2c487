/*
 * Serializable configure request: a secret string plus a logging toggle.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoConfigureReq(
    val secret: String,
    val loggingEnabled: Boolean
)
