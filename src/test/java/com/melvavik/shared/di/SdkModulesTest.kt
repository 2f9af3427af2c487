/*
 * Starts a local StandInServer, points the SDK at it through a system property, then initialises
 * and configures YocoSDK. It then resolves Koin definitions so that any one that cannot be built
 * throws and fails the test. close undoes each piece of global state, so later tests begin from a
 * clean setup.
 */
package com.melvavik.shared.di

import androidx.work.ListenableWorker
import cloud.soltatix.server.StandInServer
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.YocoSDKKoinService
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import com.melvavik.shared.domain.printing.CheckPrinterStatusUseCase
import com.melvavik.shared.domain.printing.StartPrintingListenerUseCase
import com.melvavik.shared.domain.sdk.event.StopOnoSdkEventListenerUseCase
import com.melvavik.shared.domain.transaction.FetchHtmlReceiptUseCase
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import com.melvavik.shared.domain.transaction.SendReceiptUseCase
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkModulesTest {
    /**
     * A new server starts with each test instance, and close stops it.
     */
    private val server = StandInServer().start()

    /**
     * Koin, OnoSDK, the setup flag and the system property all outlive the test instance, so each
     * one is reset here.
     */
    @After
    fun close() {
        stopKoin()
        OnoSDK.destroySDK()
        YocoSDK.onoSDKSetupComplete = false
        server.stop()
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    /**
     * instanceRegistry is internal Koin API, so it needs this opt-in.
     */
    @OptIn(KoinInternalApi::class)
    @Test
    fun initialiseAndConfigureStartTheCoreAndResolveEverythingTheSdkRequests() {
        // The property is set before initialise so the SDK picks up the local server's URL.
        System.setProperty(SERVER_URL_PROPERTY, server.url)
        val app = RuntimeEnvironment.getApplication()
        YocoSDK.initialise(app, "en")
        YocoSDK.configure(app, "s3cret")
        assertTrue(OnoSDK.isInitialized())

        // A definition shows up once for each key it is registered under, so distinct resolves
        // each one only once, and any get throws if something it depends on cannot be resolved.
        val koin = YocoSDK.koinService.getKoin()
        // every definition but the routers (they take their activity) and the workers (their WorkManager
        // parameters): the view models with the use cases they request, and every use case
        koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
            .filterNot { it.primaryType.simpleName!!.endsWith("Router") || ListenableWorker::class.java.isAssignableFrom(it.primaryType.java) }
            .forEach { koin.get<Any>(it.primaryType, it.qualifier) }
        // what YocoSDKKoinService injects, and what YocoSDK gets from the root scope
        YocoSDKKoinService::class.java.declaredFields.filter { Lazy::class.java.isAssignableFrom(it.type) }
            .forEach { it.isAccessible = true; (it.get(YocoSDK.koinService) as Lazy<*>).value }
        // These six use cases are also resolved by type, and each get throws if its definition or
        // a dependency is missing.
        koin.get<LookupIntegratorTransactionsUseCase>()
        koin.get<SendReceiptUseCase>()
        koin.get<FetchHtmlReceiptUseCase>()
        koin.get<StartPrintingListenerUseCase>()
        koin.get<CheckPrinterStatusUseCase>()
        koin.get<StopOnoSdkEventListenerUseCase>()
    }
}
