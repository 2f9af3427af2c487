/*
 * Gives callers one object for the SDK's operations, backed by the Koin container passed to its
 * constructor, so they never resolve use cases from Koin themselves. Each injected field is looked
 * up lazily from that container through getKoin. Most methods pass their argument straight to a
 * use case's executeNow and return nothing. The exceptions are isAuthenticated, which unwraps a
 * DataResult; trackEvent, which returns LiveData; and startObservingInternetAvailability, which
 * wraps a lambda in an observer. The printing and lookup use cases are public fields that callers
 * invoke directly.
 */
package com.melvavik.payments.sdk

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.shared.data.api.tracking.TrackingEventRequest
import com.melvavik.shared.data.params.InitialiseParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import com.melvavik.shared.domain.auth.IsAuthenticatedUseCase
import com.melvavik.shared.domain.core.ConfigureOnoSDKUseCase
import com.melvavik.shared.domain.core.InitialiseOnoSDKUseCase
import com.melvavik.shared.domain.core.LogoutUseCase
import com.melvavik.shared.domain.core.SaveAppSecretUseCase
import com.melvavik.shared.domain.core.SaveAppTokenUseCase
import com.melvavik.shared.domain.core.SaveEnvironmentUseCase
import com.melvavik.shared.domain.core.SaveOnoMerchantIdUseCase
import com.melvavik.shared.domain.printing.StartPrintWithLookupUseCase
import com.melvavik.shared.domain.printing.StartPrintingUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureFlagsUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureUpdatingStrategyUseCase
import com.melvavik.shared.domain.terminal.ClearLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.DisconnectFromTerminalUseCase
import com.melvavik.shared.domain.terminal.SaveLastConnectedTerminalUseCase
import com.melvavik.shared.domain.tracking.TrackEventUseCase
import com.melvavik.shared.domain.transaction.CancelTransactionUseCase
import com.melvavik.shared.domain.transaction.LookupLastTransactionUseCase
import com.melvavik.shared.network.domain.usecase.ReachabilityUseCase
import com.melvavik.shared.network.presentation.usecase.Reachability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * This class act as a facade for using the [Koin] instance
 * which contains all the SDK dependencies it needs.
 */
class YocoSDKKoinService internal constructor(private val koin: Koin) : KoinComponent {
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * KoinComponent's inject() resolves through getKoin(), so this override makes every field
     * below resolve from the constructor's container rather than the global Koin context.
     */
    override fun getKoin(): Koin {
        return koin
    }

    //region UseCases
    private val initialiseOnoSDKUseCase: InitialiseOnoSDKUseCase by inject()
    /**
     * Each `by inject()` field is resolved on its first read, not at construction. A missing Koin
     * definition therefore fails only when the method that uses it is first called.
     */
    private val configureOnoSDKUseCase: ConfigureOnoSDKUseCase by inject()
    private val saveAppSecretUseCase: SaveAppSecretUseCase by inject()
    private val saveEnvironmentUseCase: SaveEnvironmentUseCase by inject()
    private val saveAppTokenUseCase: SaveAppTokenUseCase by inject()
    private val saveOnoMerchantIdUseCase: SaveOnoMerchantIdUseCase by inject()
    private val saveLastConnectedTerminalUseCase: SaveLastConnectedTerminalUseCase by inject()
    private val disconnectFromTerminalUseCase: DisconnectFromTerminalUseCase by inject()
    private val logoutUseCase: LogoutUseCase by inject()
    private val trackEventUseCase: TrackEventUseCase by inject()
    private val isAuthenticatedUseCase: IsAuthenticatedUseCase by inject()
    private val setFeatureFlagsUseCase: SetFeatureFlagsUseCase by inject()
    private val setFeatureUpdatingStrategyUseCase: SetFeatureUpdatingStrategyUseCase by inject()
    private val cancelTransactionUseCase: CancelTransactionUseCase by inject()
    private val clearLastConnectedTerminalUseCase: ClearLastConnectedTerminalUseCase by inject()
    private val reachability: Reachability by inject()

    /**
     * These three are public rather than wrapped, so callers run them with whatever call style
     * those use cases offer.
     */
    val lookupLastTransactionUseCase: LookupLastTransactionUseCase by inject()
    val startPrintingUseCase: StartPrintingUseCase by inject()
    val startPrintWithLookupUseCase: StartPrintWithLookupUseCase by inject()
    //endregion

    //region SDK

    fun initialiseOnoSDK(parameters: InitialiseParams) {
        // Both this and configureOnoSDK take the same InitialiseParams. No order between the two
        // calls is enforced here.
        initialiseOnoSDKUseCase.executeNow(parameters)
    }

    fun configureOnoSDK(parameters: InitialiseParams) {
        configureOnoSDKUseCase.executeNow(parameters)
    }

    fun saveAppSecret(secret: String) {
        saveAppSecretUseCase.executeNow(secret)
    }

    fun saveAppToken(token: String) {
        saveAppTokenUseCase.executeNow(token)
    }

    fun saveOnoMerchantId(onoMerchantId: String) {
        saveOnoMerchantIdUseCase.executeNow(onoMerchantId)
    }

    fun saveEnvironment(environment: String) {
        saveEnvironmentUseCase.executeNow(environment)
    }

    fun saveLastConnectedTerminal(terminalInfo: ConnectedTerminalInfo) {
        saveLastConnectedTerminalUseCase.executeNow(terminalInfo)
    }

    fun isAuthenticated(): Boolean {
        val result: DataResult<Boolean> = isAuthenticatedUseCase.executeNow(Unit)
        // Any result without data, such as a failed lookup, reports false, so callers see "not
        // authenticated" rather than an error or null.
        return result.data ?: false
    }

    fun trackEvent(request: TrackingEventRequest): LiveData<DataResult<Unit>> {
        // Unlike the other forwarders, this uses invoke and hands back LiveData, so the caller
        // learns the outcome by observing it instead of getting it synchronously.
        return trackEventUseCase.invoke(request)
    }

    fun disconnectFromTerminal() {
        disconnectFromTerminalUseCase.executeNow(Unit)
    }

    fun clearLastConnectedTerminal() {
        clearLastConnectedTerminalUseCase.executeNow(Unit)
    }

    fun logout() {
        logoutUseCase.executeNow(Unit)
    }

    fun setFeatureUpdatingStrategy(strategy: OnoFeatureUpdateStrategy) {
        setFeatureUpdatingStrategyUseCase.executeNow(strategy)
    }

    fun setFeatureFlags(featureFlags: List<OnoFeature>) {
        setFeatureFlagsUseCase.executeNow(featureFlags)
    }

    fun cancelTransaction() {
        // Always passes the literal true; callers cannot choose this argument.
        cancelTransactionUseCase.executeNow(true)
    }

    fun startObservingInternetAvailability(onChanged: (isReachable: Boolean) -> Unit) {
        // Each call registers a new anonymous observer and none is removed here, so calling it
        // twice makes every reachability change reach onChanged twice.
        reachability.addObserver(object : ReachabilityUseCase.Observer {
            override fun onReachabilityChanged(isReachable: Boolean) {
                onChanged(isReachable)
            }
        })
    }
    //endregion
}
