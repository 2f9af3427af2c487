/*
 * Reports a step against totalSteps with a quality string, mapping each field to a fixed list
 * index in both directions.
 */
package cloud.soltatix.pigeon

data class EnrollmentProgress (
  val uuid: String,
  val step: Long,
  val totalSteps: Long,
  val quality: String
)
{
  companion object {
    /**
     * step and totalSteps must arrive as Long, so a boxed Int entry fails the cast.
     */
    fun fromList(pigeonVar_list: List<Any?>): EnrollmentProgress {
      val uuid = pigeonVar_list[0] as String
      val step = pigeonVar_list[1] as Long
      val totalSteps = pigeonVar_list[2] as Long
      val quality = pigeonVar_list[3] as String
      return EnrollmentProgress(uuid, step, totalSteps, quality)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      step,
      totalSteps,
      quality,
    )
  }
}
