/*
 * Holds a reader's product, vendor and version identifiers, stored as a six-slot list that toList
 * writes and fromList reads in the same order.
 */
package cloud.soltatix.pigeon

data class ReaderSpecifications (
  val productId: Long,
  val productName: String,
  val vendorId: Long,
  val vendorName: String,
  val firmwareVersion: String,
  val hardwareVersion: String
)
{
  fun toList(): List<Any?> {
    return listOf(
      productId,
      productName,
      vendorId,
      vendorName,
      firmwareVersion,
      hardwareVersion,
    )
  }
  companion object {
    /**
     * Slots 0 and 2 must be Long and the others String; a null, missing or mistyped slot makes a
     * cast throw.
     */
    fun fromList(pigeonVar_list: List<Any?>): ReaderSpecifications {
      val productId = pigeonVar_list[0] as Long
      val productName = pigeonVar_list[1] as String
      val vendorId = pigeonVar_list[2] as Long
      val vendorName = pigeonVar_list[3] as String
      val firmwareVersion = pigeonVar_list[4] as String
      val hardwareVersion = pigeonVar_list[5] as String
      return ReaderSpecifications(productId, productName, vendorId, vendorName, firmwareVersion, hardwareVersion)
    }
  }
}
