package com.melvavik.shared.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.melvavik.shared.network.di.checkConnectivityModule
import com.melvavik.shared.network.domain.usecase.ReachabilityUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ReachabilityTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun reportsNoInternetWhenTheConnectivityManagerHasNone() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val koin = startKoin {
            androidContext(app)
            workManagerFactory()
            modules(checkConnectivityModule)
        }.koin
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)
        val shadowConnectivity = Shadow.extract<ShadowConnectivityManager>(connectivityManager)
        val validated = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowConnectivity.setNetworkCapabilities(connectivityManager.activeNetwork, validated)
        val reachability = koin.get<ReachabilityUseCase>()
        assertTrue(reachability().first())

        shadowConnectivity.setDefaultNetworkActive(false)
        assertFalse(reachability().first())
    }
}
