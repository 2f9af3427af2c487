/*
 * Gives three USB states raw integer codes; ofRaw returns null for any unmatched code.
 */
package cloud.soltatix.pigeon

enum class UsbStatus(val raw: Int) {
  AVAILABLE(0),
  UNAVAILABLE(1),
  PERMISSION_DENIED(2);

  companion object {
    fun ofRaw(raw: Int): UsbStatus? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
