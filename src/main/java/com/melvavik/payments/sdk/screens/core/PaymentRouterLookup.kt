/*
 * Wraps a Koin lookup of PaymentRouter in a zero-argument function bound to a component that
 * receives ComponentCallbacks.
 */
package com.melvavik.payments.sdk.screens.core

import android.content.ComponentCallbacks
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PaymentRouterLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> PaymentRouter {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): PaymentRouter {
        // Nothing is cached here, so whether repeated calls share one router depends on its module
        // definition. Koin's get throws when no definition matches.
        return callbacks.getKoinScope().get(PaymentRouter::class, qualifier, parameters)
    }
}
