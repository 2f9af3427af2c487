/*
 * Carries two id strings, a FingerTypes value and an fmd, flattened to a four-entry list in the
 * same order that fromList reads it back.
 */
package cloud.soltatix.pigeon

data class EnrollmentData (
  val uuid: String,
  val userUuid: String,
  val fingerType: FingerTypes,
  val fmd: FmdContainer
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): EnrollmentData {
      val uuid = pigeonVar_list[0] as String
      val userUuid = pigeonVar_list[1] as String
      val fingerType = pigeonVar_list[2] as FingerTypes
      val fmd = pigeonVar_list[3] as FmdContainer
      return EnrollmentData(uuid, userUuid, fingerType, fmd)
    }
  }
  /**
   * Puts the enum object itself in the list, not its raw number.
   */
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      userUuid,
      fingerType,
      fmd,
    )
  }
}
