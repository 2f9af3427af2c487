/*
 * A request with two id strings and a finger type, mirrored as a three-entry list.
 */
package cloud.soltatix.pigeon

data class EnrollmentReq (
  val uuid: String,
  val userUuid: String,
  val fingerType: FingerTypes
)
{
  companion object {
    /**
     * Index 2 must already hold a FingerTypes value, not its raw Int.
     */
    fun fromList(pigeonVar_list: List<Any?>): EnrollmentReq {
      val uuid = pigeonVar_list[0] as String
      val userUuid = pigeonVar_list[1] as String
      val fingerType = pigeonVar_list[2] as FingerTypes
      return EnrollmentReq(uuid, userUuid, fingerType)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      userUuid,
      fingerType,
    )
  }
}
