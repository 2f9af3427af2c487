/*
 * Implements PaymentStateUpdateUseCase by passing each transaction state, with the amount and tip
 * in cents, on as a PaymentStateUpdate to the notifier in the SDK's payment parameters.
 * paymentParams is read at every call, so a notifier set or removed later applies from the next
 * update.
 */
package com.melvavik.payments.sdk.screens.tips.usecase

import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.shared.domain.sdk.event.PaymentStateUpdateUseCase

internal class PaymentStateUpdateNotifier(
    private val yocoSdk: YocoSDK
) : PaymentStateUpdateUseCase {

    override operator fun invoke(state: TransactionState, amountInCents: Long, tipInCents: Int) {
        // Nothing is sent when paymentParams or its notifier is null; the state enum's name
        // becomes the status string.
        yocoSdk.paymentParams?.transactionUpdateNotifier?.invoke(
            com.melvavik.payments.sdk.data.result.PaymentStateUpdate(
                step = state.name,
                amountInCents = amountInCents,
                tipInCents = tipInCents
            )
        )
    }
}
