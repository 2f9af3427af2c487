/*
 * A stateless print-result callback that discards every result, for places that require an
 * observer.
 */
package com.melvavik.payments.sdk

import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.shared.data.result.DataResult

internal object PrintReceiptIgnorerB : (DataResult<OnoPrintResult>) -> Unit {

    override fun invoke(result: DataResult<OnoPrintResult>) {
        // Intentionally empty
    }
}
