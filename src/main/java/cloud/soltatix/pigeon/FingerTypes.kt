/*
 * Two finger choices keyed by raw 0 and 1.
 */
package cloud.soltatix.pigeon

enum class FingerTypes(val raw: Int) {
  LEFT_INDEX(0),
  RIGHT_INDEX(1);
  companion object {
    /**
     * Any other raw value returns null.
     */
    fun ofRaw(raw: Int): FingerTypes? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
