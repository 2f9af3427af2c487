/*
 * Models the ways a switch response can be rejected. Each variant passes an ISO response code, a
 * user-facing Translatable and debugging info up to ErrorDetails. toMap extends the parent map
 * with an "isoResponseCode" entry, which is null only for IsoResponseCodeMissing.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.utils.Messages

sealed class SwitchReject(val isoResponseCode: String?, userDescription: Translatable, debuggingInfo: Any?) :
  ErrorDetails(userDescription, debuggingInfo) {
  // ================= [Overridden Functions] =====================================

  override fun toMap() = super.toMap() + ("isoResponseCode" to isoResponseCode)

  // ================= [Sealed Classes] ===========================================

  class ArpcMissing(isoResponseCode: String, debuggingInfo: Any? = null) :
    SwitchReject(isoResponseCode, Messages.Error.ARPC_REQUIRED_BUT_MISSING, debuggingInfo)

  /**
   * Debugging info is built from the ISO code itself, so callers cannot supply their own.
   */
  class AuthorizationFailed(isoResponseCode: String, userDescription: Translatable) :
    SwitchReject(isoResponseCode, userDescription, Messages.Error.authorizationFailed(isoResponseCode))

  /**
   * The user text asks to remove the card and retry with the code's fallbackCardPromptMode. When
   * the code has no prompt mode, the text is the generic unknown-error message instead.
   */
  class FallbackFromChipForbidden(isoResponseCode: IsoResponseCode) :
    SwitchReject(
      isoResponseCode.code,
      isoResponseCode.fallbackCardPromptMode?.let { Messages.Error.removeCardAndTryAgainUsing(it) }
        ?: Messages.Error.UNKNOWN_ERROR_OCCURRED,
      Messages.Error.onoSwitchFallbackNotAllowedFromChip(isoResponseCode)
    )

  /**
   * chargeResult is kept as a property and also wrapped into debuggingInfo under the key
   * "chargeResult".
   */
  class IsoCodeAndChargeResultMismatch(isoResponseCode: String, val chargeResult: TransactionState?) :
    SwitchReject(
      isoResponseCode,
      Messages.Error.ISO_CODE_AND_CHARGE_RESULT_MISMATCH,
      mapOf("chargeResult" to chargeResult)
    )

  /**
   * Passes null as the ISO code, so toMap reports "isoResponseCode" as null for this variant.
   */
  class IsoResponseCodeMissing(debuggingInfo: Any?) :
    SwitchReject(null, Messages.Error.NULL_ISO_RESPONSE_CODE, debuggingInfo)

  /**
   * Takes the IsoResponseCode enum but stores only its code string.
   */
  class RepeatingFallbackCode(isoResponseCode: IsoResponseCode, userDescription: Translatable) :
    SwitchReject(isoResponseCode.code, userDescription, Messages.Error.onoSwitchFallbackCodeReoccurring())

  class TerminalUpdateRequired(isoResponseCode: String, debuggingInfo: Any? = null) :
    SwitchReject(isoResponseCode, Messages.Error.ISO_CODE_UPDATE_REQUIRED, debuggingInfo)
}
