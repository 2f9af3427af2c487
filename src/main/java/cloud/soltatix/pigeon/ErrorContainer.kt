/*
 * Pairs an error message with its stacktrace text as a two-entry list, with the message first.
 */
package cloud.soltatix.pigeon

data class ErrorContainer (
  val message: String,
  val stacktrace: String
)
{
  companion object {
    /**
     * A null entry throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): ErrorContainer {
      val message = pigeonVar_list[0] as String
      val stacktrace = pigeonVar_list[1] as String
      return ErrorContainer(message, stacktrace)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      message,
      stacktrace,
    )
  }
}
