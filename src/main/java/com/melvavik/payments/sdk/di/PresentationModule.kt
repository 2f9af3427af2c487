/*
 * Declares the Koin module that builds each presentation-layer view model from domain use cases,
 * plus an Android Context for printing. Each viewModel block is a factory: Koin runs it only when
 * a screen asks for that view model, and the Android ViewModelStore then keeps the instance for
 * that owner. Each get<T>() call looks up a definition that the container must already hold; if
 * none is loaded for a type, the call throws when the block runs, not when the module is declared.
 * Constructor arguments are positional, so each block must pass them in the constructor's
 * parameter order, which often differs from the order the locals are resolved.
 */
package com.melvavik.payments.sdk.di

import android.content.Context

import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.bluetooth.BluetoothViewModel
import com.melvavik.payments.sdk.presentation.features.FeatureFlagsViewModel
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.shared.domain.auth.AuthWithEmailUseCase
import com.melvavik.shared.domain.auth.AuthWithMobileUseCase
import com.melvavik.shared.domain.auth.IsAuthenticatedUseCase
import com.melvavik.shared.domain.bluetooth.EnableBluetoothUseCase
import com.melvavik.shared.domain.bluetooth.GetBluetoothStatusUseCase
import com.melvavik.shared.domain.bluetooth.IsBluetoothEnabledUseCase
import com.melvavik.shared.domain.bluetooth.StartBluetoothListenerUseCase
import com.melvavik.shared.domain.core.AuthenticateOnoSDKUseCase
import com.melvavik.shared.domain.core.GetAppSecretUseCase
import com.melvavik.shared.domain.core.LogoutUseCase
import com.melvavik.shared.domain.core.RefreshStateUseCase
import com.melvavik.shared.domain.printing.CheckPrinterStatusUseCase
import com.melvavik.shared.domain.printing.StartPrintWithLookupUseCase
import com.melvavik.shared.domain.printing.StartPrintingListenerUseCase
import com.melvavik.shared.domain.printing.StartPrintingUseCase
import com.melvavik.shared.domain.printing.StopPrintingListenerUseCase
import com.melvavik.shared.domain.reader.AutoAllocateReaderUseCase
import com.melvavik.shared.domain.reader.GetAllocatedReadersUseCase
import com.melvavik.shared.domain.refund.GetRefundEmailUseCase
import com.melvavik.shared.domain.refund.RefundTransactionUseCase
import com.melvavik.shared.domain.refund.SaveRefundEmailUseCase
import com.melvavik.shared.domain.sdk.event.GetFeatureFlagsUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureFlagsUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureUpdatingStrategyUseCase
import com.melvavik.shared.domain.sdk.event.StartOnoSdkEventListenerUseCase
import com.melvavik.shared.domain.terminal.ClearLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.ClearTerminalStateUseCase
import com.melvavik.shared.domain.terminal.ConnectToTerminalUseCase
import com.melvavik.shared.domain.terminal.DisconnectFromTerminalUseCase
import com.melvavik.shared.domain.terminal.GetConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.GetLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.HasPairedTerminalsUseCase
import com.melvavik.shared.domain.terminal.PairToTerminalUseCase
import com.melvavik.shared.domain.terminal.SaveLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.SearchTerminalsUseCase
import com.melvavik.shared.domain.terminal.StartTerminalListenerUseCase
import com.melvavik.shared.domain.terminal.StopTerminalListenerUseCase
import com.melvavik.shared.domain.terminal.StopTerminalSearchUseCase
import com.melvavik.shared.domain.tracking.TrackEventUseCase
import com.melvavik.shared.domain.transaction.CancelTransactionUseCase
import com.melvavik.shared.domain.transaction.GetEMVApplicationListUseCase
import com.melvavik.shared.domain.transaction.GetTransactionUseCase
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import com.melvavik.shared.domain.transaction.LookupLastTransactionUseCase
import com.melvavik.shared.domain.transaction.QuitRetryingAuthUseCase
import com.melvavik.shared.domain.transaction.RetryAuthUseCase
import com.melvavik.shared.domain.transaction.SelectEMVApplicationUseCase
import com.melvavik.shared.domain.transaction.SendReceiptUseCase
import com.melvavik.shared.domain.transaction.StartTransactionListenerUseCase
import com.melvavik.shared.domain.transaction.StartTransactionUseCase
import com.melvavik.shared.domain.transaction.StopTransactionListenerUseCase
import com.melvavik.shared.domain.transaction.SubmitSignatureUseCase

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * A top-level val, so the module description is built once and has no effect until it is handed to
 * Koin (for example via startKoin or loadKoinModules); nothing in it is constructed eagerly.
 */
val presentationModule =
    module {
        // Dependencies are resolved in this order before being passed to the constructor.
        viewModel {
            // Resolution order here differs from argument order: isAuthenticatedUseCase is fetched
            // first but passed fourth, after the three secret and sign-in use cases.
            val isAuthenticatedUseCase = get<IsAuthenticatedUseCase>()
            val getAppSecretUseCase = get<GetAppSecretUseCase>()
            val authWithEmailUseCase = get<AuthWithEmailUseCase>()
            val authWithMobileUseCase = get<AuthWithMobileUseCase>()
            val authenticateOnoSDKUseCase = get<AuthenticateOnoSDKUseCase>()
            val logoutUseCase = get<LogoutUseCase>()
            // Positional call; keep it in step with the constructor's parameter list, not with the
            // order of the locals above.
            AuthenticationViewModel(
                getAppSecretUseCase,
                authWithEmailUseCase,
                authWithMobileUseCase,
                isAuthenticatedUseCase,
                authenticateOnoSDKUseCase,
                logoutUseCase
            )
        }

        viewModel {
            // Inline get() calls run left to right as the argument list is evaluated, so
            // resolution order and argument order are the same in this block.
            BluetoothViewModel(
                get<StartBluetoothListenerUseCase>(),
                get<GetBluetoothStatusUseCase>(),
                get<IsBluetoothEnabledUseCase>(),
                get<EnableBluetoothUseCase>()
            )
        }

        // Sixteen use cases are resolved for the terminal screen, and several are passed in a
        // different position than they are resolved.
        viewModel {
            val startTerminalListenerUseCase = get<StartTerminalListenerUseCase>()
            val stopTerminalListenerUseCase = get<StopTerminalListenerUseCase>()
            val getConnectedTerminalUseCase = get<GetConnectedTerminalUseCase>()
            val searchTerminalsUseCase = get<SearchTerminalsUseCase>()
            val stopTerminalSearchUseCase = get<StopTerminalSearchUseCase>()
            val connectToTerminalUseCase = get<ConnectToTerminalUseCase>()
            val pairToTerminalUseCase = get<PairToTerminalUseCase>()
            val saveLastConnectedTerminalUseCase = get<SaveLastConnectedTerminalUseCase>()
            val getAllocatedReadersUseCase = get<GetAllocatedReadersUseCase>()
            val clearTerminalStateUseCase = get<ClearTerminalStateUseCase>()
            // Fetched before hasPairedTerminalsUseCase but passed after it: hasPaired is argument
            // 12, getLastConnected argument 13.
            val getLastConnectedTerminalUseCase = get<GetLastConnectedTerminalUseCase>()
            val hasPairedTerminalsUseCase = get<HasPairedTerminalsUseCase>()
            val clearLastConnectedTerminalUseCase = get<ClearLastConnectedTerminalUseCase>()
            val autoAllocateReaderUseCase = get<AutoAllocateReaderUseCase>()
            // RefreshStateUseCase is also requested by the transaction view model below; whether
            // both get one shared instance depends on whether its definition is a single or a
            // factory.
            val refreshStateUseCase = get<RefreshStateUseCase>()
            // Resolved last but passed seventh, right after connectToTerminalUseCase, so moving
            // this line does not move the argument.
            val disconnectFromTerminalUseCase = get<DisconnectFromTerminalUseCase>()
            TerminalViewModel(
                startTerminalListenerUseCase,
                stopTerminalListenerUseCase,
                getConnectedTerminalUseCase,
                searchTerminalsUseCase,
                stopTerminalSearchUseCase,
                connectToTerminalUseCase,
                disconnectFromTerminalUseCase,
                pairToTerminalUseCase,
                saveLastConnectedTerminalUseCase,
                getAllocatedReadersUseCase,
                clearTerminalStateUseCase,
                hasPairedTerminalsUseCase,
                getLastConnectedTerminalUseCase,
                clearLastConnectedTerminalUseCase,
                autoAllocateReaderUseCase,
                refreshStateUseCase
            )
        }

        // The transaction screen's thirteen use cases, where again resolution order and argument
        // order differ.
        viewModel {
            val startTransactionListenerUseCase = get<StartTransactionListenerUseCase>()
            val stopTransactionListenerUseCase = get<StopTransactionListenerUseCase>()
            val getTransactionUseCase = get<GetTransactionUseCase>()
            val startTransactionUseCase = get<StartTransactionUseCase>()
            val getEMVApplicationListUseCase = get<GetEMVApplicationListUseCase>()
            val selectEMVApplicationUseCase = get<SelectEMVApplicationUseCase>()
            val submitSignatureUseCase = get<SubmitSignatureUseCase>()
            val refreshStateUseCase = get<RefreshStateUseCase>()
            // Resolved ninth but passed fifth, straight after startTransactionUseCase and ahead of
            // the EMV application use cases.
            val cancelTransactionUseCase = get<CancelTransactionUseCase>()
            val lookupLastTransactionUseCase = get<LookupLastTransactionUseCase>()
            val lookupIntegratorTransactionsUseCase = get<LookupIntegratorTransactionsUseCase>()
            val retryAuthUseCase = get<RetryAuthUseCase>()
            val quitRetryingAuthUseCase = get<QuitRetryingAuthUseCase>()
            // Positional call; the two EMV use cases stay together as arguments six and seven,
            // with signature submission following them.
            TransactionViewModel(
                startTransactionListenerUseCase,
                stopTransactionListenerUseCase,
                getTransactionUseCase,
                startTransactionUseCase,
                cancelTransactionUseCase,
                getEMVApplicationListUseCase,
                selectEMVApplicationUseCase,
                submitSignatureUseCase,
                refreshStateUseCase,
                lookupLastTransactionUseCase,
                lookupIntegratorTransactionsUseCase,
                retryAuthUseCase,
                quitRetryingAuthUseCase
            )
        }

        // A single use case, so there is no ordering to keep in step.
        viewModel {
            EventTrackingViewModel(
                get<TrackEventUseCase>()
            )
        }

        // Resolved inline in argument order: the refund action first, then the save and read pair
        // for the refund email.
        viewModel {
            RefundViewModel(
                get<RefundTransactionUseCase>(),
                get<SaveRefundEmailUseCase>(),
                get<GetRefundEmailUseCase>()
            )
        }

        viewModel {
            // The Context comes from the container rather than from a screen, so the view model
            // gets whatever Context was registered there, and it may outlive any single Activity.
            val context = get<Context>()
            val startPrintingListenerUseCase = get<StartPrintingListenerUseCase>()
            val stopPrintingListenerUseCase = get<StopPrintingListenerUseCase>()
            val startPrintingUseCase = get<StartPrintingUseCase>()
            val startPrintWithLookupUseCase = get<StartPrintWithLookupUseCase>()
            // Resolved last but passed as the fourth argument, before the two start-printing use
            // cases.
            val checkPrinterStatusUseCase = get<CheckPrinterStatusUseCase>()
            // Context is the first parameter, ahead of the listener pair; the remaining order is
            // check-status, start, then start-with-lookup.
            PrintViewModel(
                context,
                startPrintingListenerUseCase,
                stopPrintingListenerUseCase,
                checkPrinterStatusUseCase,
                startPrintingUseCase,
                startPrintWithLookupUseCase
            )
        }

        // Only the send-receipt use case is needed, so nothing else has to be registered for this
        // screen to build.
        viewModel {
            ReceiptViewModel(
                get<SendReceiptUseCase>()
            )
        }

        // Takes no dependencies, and is still declared so that screens can obtain it through Koin
        // like the other view models.
        viewModel { TipsViewModel() }

        // The four feature-flag dependencies resolve inline left to right: get flags, set flags,
        // start the event listener, then set the updating strategy.
        viewModel {
            FeatureFlagsViewModel(
                get<GetFeatureFlagsUseCase>(),
                get<SetFeatureFlagsUseCase>(),
                get<StartOnoSdkEventListenerUseCase>(),
                get<SetFeatureUpdatingStrategyUseCase>()
            )
        }
    }
