/*
 * Exposes a Koin lookup of TransactionRepository as a zero-argument function, resolved in the
 * scope of the given component.
 */
package com.melvavik.payments.sdk.screens.core

import android.content.ComponentCallbacks
import com.melvavik.shared.data.TransactionRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class TransactionRepositoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TransactionRepository {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): TransactionRepository {
        // No result is kept, so whether calls share one repository depends on its module
        // definition. Koin's get throws if nothing matches.
        return callbacks.getKoinScope().get(TransactionRepository::class, qualifier, parameters)
    }
}
