package com.melvavik.payments.sdk

import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.payments.sdk.data.result.PaymentResult

/**
 * Observer that ignores payment source updates
 */
internal object PaymentSourceIgnorer : (Map<ChargeResult, PaymentResult>) -> Unit {

    /**
     * Discards every map. A MediatorLiveData only pulls from its sources while it has an active
     * observer.
     */
    override fun invoke(it: Map<ChargeResult, PaymentResult>) {
        // Intentionally empty
    }
}
