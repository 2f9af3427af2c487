/*
 * Wraps a list of FingerprintData entries that may be null, passed as a one-item list whose only
 * item is that list.
 */
package cloud.soltatix.pigeon

data class IdentificationReq (
  val fingerprints: List<FingerprintData?>
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IdentificationReq {
      // The cast is unchecked, so the types of the list's items are not checked here.
      val fingerprints = pigeonVar_list[0] as List<FingerprintData?>
      return IdentificationReq(fingerprints)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      fingerprints,
    )
  }
}
