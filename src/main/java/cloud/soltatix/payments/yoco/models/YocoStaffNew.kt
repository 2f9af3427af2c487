/*
 * Serializable staff record with name and number; authentication and user UUID may be null.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

@Serializable
data class YocoStaffNew(
    val name: String,
    val staffNumber: String,
    val userAuthentication: String?,
    val userUUID: String?,
)
