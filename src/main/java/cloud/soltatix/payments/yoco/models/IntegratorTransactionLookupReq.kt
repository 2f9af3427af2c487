package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

/**
 * The serialized key is the property name, so renaming receiptNumber changes the encoded request.
 */
@Serializable
/**
 * Models the integration transaction lookup request expected by the sdk
 */
data class IntegratorTransactionLookupReq(val receiptNumber: String)
