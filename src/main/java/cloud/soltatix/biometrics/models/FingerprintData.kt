/*
 * Serializable fingerprint entry that keeps its template as integers, which fmdObj converts into a
 * UareU Fmd through toByteArray and toFmd.
 */
package cloud.soltatix.biometrics.models

import cloud.soltatix.biometrics.toByteArray
import cloud.soltatix.biometrics.toFmd
import com.digitalpersona.uareu.Fmd
import com.digitalpersona.uareu.UareUException
import kotlinx.serialization.Serializable

@Serializable
data class FingerprintData(
    val uuid: String,
    val fmd: List<Int>
) {
    // Rebuilds the UareU template from the serialized byte values.
    val fmdObj: Fmd
        /**
         * Conversion runs again on every read, and its UareUException is declared for Java
         * callers.
         */
        @Throws(UareUException::class)
        get() = fmd.toByteArray().toFmd()
}
