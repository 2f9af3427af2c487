/*
 * Registers use-case factories in a Koin module, so each request for a use case builds a new
 * instance from repositories and preference storage already held by the container. Each lambda
 * resolves its constructor arguments with get() only when the use case is requested. The
 * repositories and PreferenceStorage must therefore be declared in a module loaded together with
 * this one, or resolution fails at that moment. The second half hands prebuilt definition objects
 * straight to factory, and each object's declared result type decides which use case it registers.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.AuthRepository
import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.data.ReaderRepository
import com.melvavik.shared.data.TrackingRepository
import com.melvavik.shared.domain.auth.AuthWithEmailUseCase
import com.melvavik.shared.domain.auth.AuthWithMobileUseCase
import com.melvavik.shared.domain.auth.IsAuthenticatedUseCase
import com.melvavik.shared.domain.bluetooth.EnableBluetoothUseCase
import com.melvavik.shared.domain.bluetooth.GetBluetoothStatusUseCase
import com.melvavik.shared.domain.bluetooth.IsBluetoothEnabledUseCase
import com.melvavik.shared.domain.bluetooth.StartBluetoothListenerUseCase
import com.melvavik.shared.domain.core.ConfigureOnoSDKUseCase
import com.melvavik.shared.domain.core.InitialiseOnoSDKUseCase
import com.melvavik.shared.domain.core.LogoutUseCase
import com.melvavik.shared.domain.reader.AutoAllocateReaderUseCase
import com.melvavik.shared.domain.reader.GetAllocatedReadersUseCase
import com.melvavik.shared.domain.terminal.ClearLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.GetLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.SaveLastConnectedTerminalUseCase
import com.melvavik.shared.domain.tracking.TrackEventUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.dsl.module

/**
 * Nothing inside this block runs when the val is created; the module only takes effect once it is
 * loaded into a Koin application, and each lambda runs later, once per request.
 */
val useCaseModule = module {

    // The explicit type argument registers the binding under the use-case class itself, the same
    // key that the untyped factory calls below infer from their lambda's return type.
    factory<InitialiseOnoSDKUseCase> { InitialiseOnoSDKUseCase(get<OnoSDKRepository>()) }
    factory<ConfigureOnoSDKUseCase> { ConfigureOnoSDKUseCase(get<OnoSDKRepository>()) }

    // Because these are factories, two callers never share a use-case instance, so any state they
    // must agree on has to live in the injected PreferenceStorage or repositories, whose scope is
    // set where those bindings are declared.
    factory { LogoutUseCase(get<PreferenceStorage>()) }
    factory<IsAuthenticatedUseCase> { IsAuthenticatedUseCase(get<PreferenceStorage>()) }
    factory { AuthWithEmailUseCase(get<PreferenceStorage>(), get<AuthRepository>()) }
    factory { AuthWithMobileUseCase(get<PreferenceStorage>(), get<AuthRepository>()) }
    factory { TrackEventUseCase(get<PreferenceStorage>(), get<TrackingRepository>()) }
    factory { GetAllocatedReadersUseCase(get<ReaderRepository>()) }
    factory { AutoAllocateReaderUseCase(get<PreferenceStorage>(), get<ReaderRepository>()) }

    // All four Bluetooth use cases resolve the same BluetoothRepository binding, so whether they
    // see one shared listener and status depends on how that binding is scoped.
    factory { StartBluetoothListenerUseCase(get<BluetoothRepository>()) }
    factory { GetBluetoothStatusUseCase(get<BluetoothRepository>()) }
    factory { IsBluetoothEnabledUseCase(get<BluetoothRepository>()) }
    factory { EnableBluetoothUseCase(get<BluetoothRepository>()) }

    // Clearing, saving and reading the last connected terminal all go through PreferenceStorage
    // alone, so the three stay consistent only through that shared storage, not through any
    // use-case instance.
    factory { ClearLastConnectedTerminalUseCase(get<PreferenceStorage>()) }
    factory { SaveLastConnectedTerminalUseCase(get<PreferenceStorage>()) }
    factory { GetLastConnectedTerminalUseCase(get<PreferenceStorage>()) }

    // The other use cases that the SDK requests, from their definition objects
    factory(definition = AuthenticateOnoSDKUseCaseFactory)
    // Each object is passed as a Koin definition, and its result type is taken as the reified type
    // parameter here, so two objects producing the same type would register under the same key.
    factory(definition = CancelTransactionFactory)
    factory(definition = CheckPrinterStatusFactory)
    factory(definition = FetchHtmlReceiptUseCaseFactory)
    factory(definition = GetAppSecretUseCaseFactory)
    factory(definition = GetFeatureFlagsUseCaseFactory)
    factory(definition = GetRefundEmailFactory)
    factory(definition = LookupIntegratorTransactionsFactory)
    factory(definition = LookupLastTransactionFactory)
    factory(definition = QuitRetryingAuthFactory)
    factory(definition = RefreshStateFactory)
    factory(definition = RefundTransactionFactory)
    factory(definition = RetryAuthFactory)
    factory(definition = SaveAppSecretUseCaseFactory)
    factory(definition = SaveEnvironmentUseCaseFactory)
    factory(definition = SaveOnoMerchantIdFactory)
    factory(definition = SaveRefundEmailFactory)
    factory(definition = SendReceiptFactory)
    factory(definition = SetFeatureFlagsUseCaseFactory)
    factory(definition = SetFeatureUpdatingStrategyUseCaseFactory)
    factory(definition = StartOnoSdkEventListenerUseCaseFactory)
    factory(definition = StartPrintWithLookupFactory)
    factory(definition = StartPrintingFactory)
    factory(definition = StartPrintingListenerFactory)
    factory(definition = StopOnoSdkEventListenerUseCaseFactory)
    factory(definition = StopPrintingListenerFactory)
    factory(definition = SubmitSignatureFactory)
    factory(definition = ClearTerminalStateDefinition)
    factory(definition = ConnectToTerminalDefinition)
    factory(definition = DisconnectFromTerminalDefinition)
    factory(definition = GetConnectedTerminalDefinition)
    factory(definition = GetEMVApplicationListDefinition)
    factory(definition = GetTransactionDefinition)
    factory(definition = HasPairedTerminalsDefinition)
    factory(definition = PairToTerminalDefinition)
    factory(definition = SaveAppTokenDefinition)
    factory(definition = SearchTerminalsDefinition)
    factory(definition = SelectEMVApplicationDefinition)
    factory(definition = StartTerminalListenerDefinition)
    factory(definition = StartTransactionDefinition)
    factory(definition = StartTransactionListenerDefinition)
    factory(definition = StopTerminalListenerDefinition)
    factory(definition = StopTerminalSearchDefinition)
    factory(definition = StopTransactionListenerDefinition)
}
