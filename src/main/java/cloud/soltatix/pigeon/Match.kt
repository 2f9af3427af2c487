/*
 * Holds a uuid, a userUuid and a Long score, converted to and from a three-item list in that
 * order.
 */
package cloud.soltatix.pigeon

data class Match (
  val uuid: String,
  val userUuid: String,
  val score: Long
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): Match {
      val uuid = pigeonVar_list[0] as String
      val userUuid = pigeonVar_list[1] as String
      // The item must be a boxed Long: an Integer item throws ClassCastException here.
      val score = pigeonVar_list[2] as Long
      return Match(uuid, userUuid, score)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      uuid,
      userUuid,
      score,
    )
  }
}
