/*
 * Wraps one uuid string and converts it to and from a single-slot list at index 0.
 */
package cloud.soltatix.pigeon

data class TestStatusUpdate (
  val uuid: String
)
{
  fun toList(): List<Any?> {
    return listOf(
      uuid,
    )
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TestStatusUpdate {
      val uuid = pigeonVar_list[0] as String
      return TestStatusUpdate(uuid)
    }
  }
}
