/*
 * Binds each repository interface to its concrete implementation in a Koin module, so consumers
 * inject the interface type and Koin builds the implementation when it is first requested.
 * Implementations that call a backend receive their API service through get(), which needs a
 * definition for that service in the same Koin container, or resolution fails at first request.
 * Device-side implementations are built with no arguments.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.AuthRepository
import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.ReaderRepository
import com.melvavik.shared.data.RefundRepository
import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.TrackingRepository
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.dataApi.auth.AuthApiService
import com.melvavik.shared.dataApi.auth.AuthRepositoryImpl
import com.melvavik.shared.dataApi.reader.ReaderApiService
import com.melvavik.shared.dataApi.reader.ReaderRepositoryImpl
import com.melvavik.shared.dataApi.refund.RefundApiService
import com.melvavik.shared.dataApi.refund.RefundRepositoryImpl
import com.melvavik.shared.dataApi.tracking.TrackingApiService
import com.melvavik.shared.dataApi.tracking.TrackingRepositoryImpl
import com.melvavik.shared.dataApi.transaction.TransactionApiService
import com.melvavik.shared.dataOno.BluetoothRepositoryImpl
import com.melvavik.shared.dataOno.OnoSDKRepositoryImpl
import com.melvavik.shared.dataOno.PrintingRepositoryImpl
import com.melvavik.shared.dataOno.TerminalRepositoryImpl
import com.melvavik.shared.dataOno.TransactionRepositoryImpl
import org.koin.dsl.module

/**
 * Módulo para registrar repositories no Koin
 *
 * Todos os repositories usam `single` do Koin, garantindo que há UMA ÚNICA INSTÂNCIA
 * compartilhada entre todas as injeções do mesmo tipo.
 */
val repositoriesModule = module {
    // The type argument on single sets the key that callers inject by; without it the definition
    // would be registered under the implementation type instead.
    single<AuthRepository> { AuthRepositoryImpl(get<AuthApiService>()) }
    single<TrackingRepository> { TrackingRepositoryImpl(get<TrackingApiService>()) }
    single<ReaderRepository> { ReaderRepositoryImpl(get<ReaderApiService>()) }
    single<RefundRepository> { RefundRepositoryImpl(get<RefundApiService>()) }
    single<OnoSDKRepository> { OnoSDKRepositoryImpl() }
    single<BluetoothRepository> { BluetoothRepositoryImpl() }
    single<TerminalRepository> { TerminalRepositoryImpl() }
    // Unlike the other device-side implementations, this one also needs the transaction API
    // service, so it is resolved with get like the backend repositories.
    single<TransactionRepository> { TransactionRepositoryImpl(get<TransactionApiService>()) }
    single<PrintingRepository> { PrintingRepositoryImpl() }
}
