/*
 * Turns a Koin lookup of PaymentStateUpdateUseCase into a zero-argument function, resolved against
 * the scope of the given component.
 */
package com.melvavik.payments.sdk.screens.core

import android.content.ComponentCallbacks
import com.melvavik.shared.domain.sdk.event.PaymentStateUpdateUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PaymentStateUpdateUseCaseLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> PaymentStateUpdateUseCase {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): PaymentStateUpdateUseCase {
        // Each call asks Koin again, so instance sharing follows the use case's module
        // declaration. A missing definition makes get throw.
        return callbacks.getKoinScope().get(PaymentStateUpdateUseCase::class, qualifier, parameters)
    }
}
