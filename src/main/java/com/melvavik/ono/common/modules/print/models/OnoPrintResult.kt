/*
 * Models a print outcome: a single success value, or an error code with an optional message that
 * can be built from a printer status.
 */
package com.melvavik.ono.common.modules.print.models

import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.toErrorCode

sealed class OnoPrintResult {
  object Successful : OnoPrintResult()

  data class Error(val error: OnoPrintErrorCodes, val message: String? = null) : OnoPrintResult() {
    constructor(error: OnoPrintErrorCodes, status: OnoPrinterStatus) : this(error, status.toString())
    /**
     * Statuses with no mapped error code become UNKNOWN, and the status text is kept as the
     * message.
     */
    constructor(status: OnoPrinterStatus)
      : this(status.toErrorCode() ?: OnoPrintErrorCodes.UNKNOWN, status.toString())
  }
}
