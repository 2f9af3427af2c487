/*
 * Failure reasons keyed by fixed raw numbers.
 */
package cloud.soltatix.pigeon

enum class FailedReasons(val raw: Int) {
  NONE(0),
  CANCELLED(1),
  NO_MATCHES(2);
  companion object {
    /**
     * An unknown raw value such as 3 gives null.
     */
    fun ofRaw(raw: Int): FailedReasons? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
