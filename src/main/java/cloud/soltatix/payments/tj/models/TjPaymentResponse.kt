/*
 * Serializable payment response whose only content is the successful flag.
 */
package cloud.soltatix.payments.tj.models

import kotlinx.serialization.Serializable

@Serializable
internal data class TjPaymentResponse(
    val successful: Boolean
)
