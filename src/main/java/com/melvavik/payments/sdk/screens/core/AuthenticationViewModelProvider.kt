/*
 * Supplies the authentication view model through a zero-argument function that reads the
 * activity's store, extras and Koin scope again on every call.
 */
package com.melvavik.payments.sdk.screens.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [AuthenticationViewModel] from the activity's Koin scope, using the activity's default
 * creation extras when no extras producer is given or it yields none.
 */
@OptIn(KoinInternalApi::class)
internal class AuthenticationViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // ComponentActivity throws here if the activity is not yet attached to its application, so
        // invoke must not run before onCreate.
        val store = activity.viewModelStore
        // The fallback applies only when extrasProducer itself is null.
        val extras: CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras

        // The result is typed as plain ViewModel. An instance already held in the store, such as
        // one kept across a rotation, is returned without using these extras or parameters.
        return resolveViewModel(
            AuthenticationViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = activity.getKoinScope(),
            parameters = parameters
        )
    }
}
