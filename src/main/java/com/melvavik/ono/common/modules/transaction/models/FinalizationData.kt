/*
 * Pairs an optional sensitive TLV payload with the finalize state it accompanies.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState

data class FinalizationData(val tlv: SensitiveString?, val finalizeState: FinalizeState)
