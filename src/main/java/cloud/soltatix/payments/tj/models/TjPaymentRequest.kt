/*
 * Serializable payment request body whose only content is one origin string.
 */
package cloud.soltatix.payments.tj.models

import kotlinx.serialization.Serializable

@Serializable
internal data class TjPaymentRequest(
    val origin: String
)
