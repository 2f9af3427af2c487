/*
 * Holds a capture's fmd, bitmap bytes, size and quality, and converts them to and from a
 * positional list; fromList and toList must keep the same field order.
 */
package cloud.soltatix.pigeon

data class CaptureResult (
  val fmd: FmdContainer,
  val bitmapData: ByteArray,
  val width: Long,
  val height: Long,
  val quality: String
)
{
  companion object {
    /**
     * Entries must sit at indexes 0 to 4 with matching types, or the casts throw.
     */
    fun fromList(pigeonVar_list: List<Any?>): CaptureResult {
      val fmd = pigeonVar_list[0] as FmdContainer
      val bitmapData = pigeonVar_list[1] as ByteArray
      val width = pigeonVar_list[2] as Long
      val height = pigeonVar_list[3] as Long
      val quality = pigeonVar_list[4] as String
      return CaptureResult(fmd, bitmapData, width, height, quality)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      fmd,
      bitmapData,
      width,
      height,
      quality,
    )
  }
}
