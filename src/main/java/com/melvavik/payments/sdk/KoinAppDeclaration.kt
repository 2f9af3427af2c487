/*
 * Configures a Koin application for the SDK. It binds the Android context and installs Koin's
 * WorkManager factory only when needed. It then sets Android logging and loads the app,
 * presentation, callback notifier, use case, repository, preference, network and connectivity
 * modules in one call.
 */
package com.melvavik.payments.sdk

import android.content.Context
import androidx.work.WorkManager
import com.melvavik.payments.sdk.di.appModule
import com.melvavik.payments.sdk.di.callbackNotifiersModule
import com.melvavik.payments.sdk.di.presentationModule
import com.melvavik.shared.di.networkModule
import com.melvavik.shared.di.preferencesModule
import com.melvavik.shared.di.repositoriesModule
import com.melvavik.shared.di.useCaseModule
import com.melvavik.shared.network.di.checkConnectivityModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.logger.AndroidLogger
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.KoinApplication

/**
 * Dependency providers
 */
internal class KoinAppDeclaration(private val context: Context) : (KoinApplication) -> Unit {

    override fun invoke(koinApplication: KoinApplication) {
        // The context is bound before modules are loaded, so definitions that ask for the Android
        // context can resolve it.
        koinApplication.androidContext(context)
        // The WorkManager factory is installed only when WorkManager has not yet been initialized,
        // so an existing WorkManager setup is left in place.
        if (!WorkManager.isInitialized()) {
            koinApplication.workManagerFactory()
        }
        koinApplication.logger(AndroidLogger())
        koinApplication.modules(
            listOf(
                appModule,
                presentationModule,
                callbackNotifiersModule,
                useCaseModule,
                repositoriesModule,
                preferencesModule,
                networkModule,
                checkConnectivityModule
            )
        )
    }
}
