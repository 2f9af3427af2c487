/*
 * Describes what a fingerprint reader supports as nine Boolean flags and one numeric indicator
 * code. The class converts to and from a flat positional list so the values can be passed as plain
 * data. toList and fromList must use the same slot order.
 */
package cloud.soltatix.pigeon

data class ReaderCapabilities (
  val canCapture: Boolean,
  val canStream: Boolean,
  val canExtractFeatures: Boolean,
  val canMatch: Boolean,
  val canIdentify: Boolean,
  val hasFingerprintStorage: Boolean,
  val indicatorType: Long,
  val hasPowerManagement: Boolean,
  val hasCalibration: Boolean,
  val pivCompliant: Boolean
)
{
  /**
   * The declaration order sets the slot indices, so indicatorType sits at index 6 among the
   * Boolean flags.
   */
  fun toList(): List<Any?> {
    return listOf(
      canCapture,
      canStream,
      canExtractFeatures,
      canMatch,
      canIdentify,
      hasFingerprintStorage,
      indicatorType,
      hasPowerManagement,
      hasCalibration,
      pivCompliant,
    )
  }
  companion object {
    /**
     * Each slot is read by a fixed index and cast to a non-null type. A list shorter than ten
     * throws IndexOutOfBoundsException, and a null or mistyped slot throws ClassCastException.
     */
    fun fromList(pigeonVar_list: List<Any?>): ReaderCapabilities {
      val canCapture = pigeonVar_list[0] as Boolean
      val canStream = pigeonVar_list[1] as Boolean
      val canExtractFeatures = pigeonVar_list[2] as Boolean
      val canMatch = pigeonVar_list[3] as Boolean
      val canIdentify = pigeonVar_list[4] as Boolean
      val hasFingerprintStorage = pigeonVar_list[5] as Boolean
      val indicatorType = pigeonVar_list[6] as Long
      val hasPowerManagement = pigeonVar_list[7] as Boolean
      val hasCalibration = pigeonVar_list[8] as Boolean
      val pivCompliant = pigeonVar_list[9] as Boolean
      return ReaderCapabilities(canCapture, canStream, canExtractFeatures, canMatch, canIdentify, hasFingerprintStorage, indicatorType, hasPowerManagement, hasCalibration, pivCompliant)
    }
  }
}
