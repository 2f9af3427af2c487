/*
 * Holds a raw byte array and converts it to and from a one-item list holding that array.
 */
package cloud.soltatix.pigeon

data class FmdContainer (
  val data: ByteArray
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): FmdContainer {
      val data = pigeonVar_list[0] as ByteArray
      return FmdContainer(data)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      data,
    )
  }
}
