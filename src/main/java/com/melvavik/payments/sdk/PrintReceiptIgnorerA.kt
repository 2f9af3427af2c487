package com.melvavik.payments.sdk

import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.shared.data.result.DataResult

/**
 * Observer that ignores the print result
 */
internal object PrintReceiptIgnorerA : (DataResult<OnoPrintResult>) -> Unit {

    /**
     * The print outcome is dropped and nothing is reported back.
     */
    override fun invoke(result: DataResult<OnoPrintResult>) {
        // Intentionally empty
    }
}
