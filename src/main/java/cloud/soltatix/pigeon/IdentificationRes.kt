/*
 * Holds a success flag, a FailedReasons value and a list of Match entries, converted to and from a
 * three-item list in that order.
 */
package cloud.soltatix.pigeon

data class IdentificationRes (
  val success: Boolean,
  val failedReason: FailedReasons,
  val matches: List<Match?>
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IdentificationRes {
      val success = pigeonVar_list[0] as Boolean
      val failedReason = pigeonVar_list[1] as FailedReasons
      // This unchecked cast checks the items only later, when each one is read as a Match.
      val matches = pigeonVar_list[2] as List<Match?>
      return IdentificationRes(success, failedReason, matches)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      success,
      failedReason,
      matches,
    )
  }
}
