package com.melvavik.shared.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cloud.soltatix.server.StandInServer
import cloud.soltatix.testing.waitUntil
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import com.melvavik.shared.di.networkModule
import com.melvavik.shared.di.preferencesModule
import com.melvavik.shared.network.data.worker.PingWorker
import com.melvavik.shared.network.di.checkConnectivityModule
import com.melvavik.shared.network.domain.usecase.ReachabilityUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ReachabilityTest {
    private val server = StandInServer().start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    @Test
    fun pingsTheServerWhenOnlineAndReportsNoInternetWhenTheConnectivityManagerHasNone() = runBlocking {
        System.setProperty(SERVER_URL_PROPERTY, server.url)
        val app = RuntimeEnvironment.getApplication()
        val koin = startKoin {
            androidContext(app)
            // Lets WorkManager create PingWorker through Koin, so the worker can take its
            // dependencies from the modules listed below.
            workManagerFactory()
            modules(checkConnectivityModule, preferencesModule, networkModule)
        }.koin
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)
        val shadowConnectivity = Shadow.extract<ShadowConnectivityManager>(connectivityManager)
        // INTERNET and VALIDATED are the capabilities given to the active network; the first check
        // expects them to count as online.
        val validated = ShadowNetworkCapabilities.newInstance().also {
            Shadow.extract<ShadowNetworkCapabilities>(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            Shadow.extract<ShadowNetworkCapabilities>(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowConnectivity.setNetworkCapabilities(connectivityManager.activeNetwork, validated)
        val reachability = koin.get<ReachabilityUseCase>()
        assertTrue(reachability().first())

        // The unique work is named after PingWorker's class. single() fails unless exactly one
        // such work was enqueued by the time reachability gave its value.
        val pings = WorkManager.getInstance(app).getWorkInfosForUniqueWork(PingWorker::class.java.name)
        var ping = pings.get().single()
        waitUntil("the ping's end") {
            // A WorkInfo is a snapshot, so it is fetched again on every poll until its state is
            // finished.
            ping = WorkManager.getInstance(app).getWorkInfosForUniqueWork(PingWorker::class.java.name).get().single()
            ping.state.isFinished
        }
        assertEquals(WorkInfo.State.SUCCEEDED, ping.state)

        // Only the default network is made inactive; the capabilities set above stay as they were.
        shadowConnectivity.setDefaultNetworkActive(false)
        assertFalse(reachability().first())
    }
}
