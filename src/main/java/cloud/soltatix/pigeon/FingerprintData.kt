/*
 * Wraps a fingerprint's uuid, FmdContainer and userUuid, and converts it to and from a list in
 * that order.
 */
package cloud.soltatix.pigeon

data class FingerprintData (
  val uuid: String,
  val fmd: FmdContainer,
  val userUuid: String
)
 {
  companion object {
    /**
     * A list with fewer than three items throws IndexOutOfBoundsException, and an item of the
     * wrong type throws ClassCastException.
     */
    fun fromList(pigeonVar_list: List<Any?>): FingerprintData {
      val uuid = pigeonVar_list[0] as String
      val fmd = pigeonVar_list[1] as FmdContainer
      val userUuid = pigeonVar_list[2] as String
      return FingerprintData(uuid, fmd, userUuid)
    }
  }
  /**
   * The fmd field is kept as an FmdContainer object here, not turned into a nested list.
   */
  fun toList(): List<Any?> {
    return listOf<Any?>(
      uuid,
      fmd,
      userUuid,
    )
  }
}
