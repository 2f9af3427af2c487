package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming any field changes the encoded form.
 */
@Serializable
/**
 * Mimics the activity result object expected by the SDK
 */
data class ActivityResult(
    val uuid: String,
    val requestCode: Int,
    val resultCode: Int
)
