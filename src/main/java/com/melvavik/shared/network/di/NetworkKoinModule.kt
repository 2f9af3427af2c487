/*
 * Registers the connectivity feature's Android services, ping worker and use cases in one Koin
 * module, so callers resolve interfaces such as CheckConnectivityUseCase while Koin builds the
 * implementations. The singleOf, factoryOf and workerOf entries fill each constructor parameter
 * from this same container.
 */
package com.melvavik.shared.network.di

import android.content.Context
import android.net.ConnectivityManager

import androidx.work.WorkManager

import com.melvavik.shared.network.data.service.NetworkConnectivityManager
import com.melvavik.shared.network.data.service.ServerReachabilityManager
import com.melvavik.shared.network.data.usecase.CheckConnectivity
import com.melvavik.shared.network.data.worker.PingWorker
import com.melvavik.shared.network.domain.usecase.CheckConnectivityUseCase
import com.melvavik.shared.network.domain.usecase.NetworkMonitorUseCase
import com.melvavik.shared.network.domain.usecase.ReachabilityUseCase
import com.melvavik.shared.network.presentation.usecase.Reachability

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf

internal val checkConnectivityModule =
    module {
        // androidContext() only works if Koin was started with an Android context, otherwise
        // resolution throws.
        single<WorkManager> {
            WorkManager.getInstance(androidContext())
        }
        single<ConnectivityManager> {
            // If getSystemService returns null, this cast throws when the service is first
            // resolved instead of handing out null.
            androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        // The worker factory resolves workers by their class name
        workerOf(::PingWorker) {
            qualifier = named(PingWorker::class.java.name)
        }
        singleOf(PingWorker::Enqueuer)
        singleOf(::ServerReachabilityManager)
        // factoryOf builds a new CheckConnectivity for each request, while the other entries share
        // a single instance.
        factoryOf(::CheckConnectivity) bind CheckConnectivityUseCase::class
        singleOf(::NetworkConnectivityManager) bind NetworkMonitorUseCase::class
        // Any unqualified request for a CoroutineDispatcher in this container receives
        // Dispatchers.IO.
        single<CoroutineDispatcher> { Dispatchers.IO } bind CoroutineDispatcher::class
        singleOf(::Reachability) bind ReachabilityUseCase::class
    }
