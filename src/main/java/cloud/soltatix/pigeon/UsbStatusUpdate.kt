/*
 * Pairs a USB status with optional reader capabilities and specifications in a three-slot list.
 * The nested values go into the list as objects, not as their own lists.
 */
package cloud.soltatix.pigeon

data class UsbStatusUpdate (
  val usbStatus: UsbStatus,
  val caps: ReaderCapabilities? = null,
  val specs: ReaderSpecifications? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      usbStatus,
      caps,
      specs,
    )
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): UsbStatusUpdate {
      // Slot 0 must already be a UsbStatus, not its raw Int, and slots 1 and 2 may be null.
      val usbStatus = pigeonVar_list[0] as UsbStatus
      val caps = pigeonVar_list[1] as ReaderCapabilities?
      val specs = pigeonVar_list[2] as ReaderSpecifications?
      return UsbStatusUpdate(usbStatus, caps, specs)
    }
  }
}
