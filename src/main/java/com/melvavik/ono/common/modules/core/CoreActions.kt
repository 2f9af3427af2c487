/*
 * Defines the closed set of actions that the core module dispatches through the store. They cover
 * the authentication token fetch and its retry, device, terminal and business association
 * outcomes, feature flag fetching, service status and the push of completed transaction data.
 * Because the class is sealed, a `when` over CoreActions can be exhaustive. Each action picks a
 * logging base: most log full content, while feature flag results and transaction pushes extend
 * the content-omitting base.
 */
package com.melvavik.ono.common.modules.core

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.store.Action
import kotlin.reflect.KClass

sealed class CoreActions : Action.Group() {
    class ServiceNotAuthenticated : Action.FullContentOnLog()

    data class FetchOnoAuthenticationToken(val onoMerchantId: String) : Action.FullContentOnLog()

    /**
     * Pairs the merchant id from FetchOnoAuthenticationToken with the ErrorDetails of the failed
     * attempt.
     */
    data class RetryFetchOnoAuthToken(
        val onoMerchantId: String,
        val errorDetails: ErrorDetails
    ) : Action.FullContentOnLog()

    class AssociateThisDeviceWithBusiness : Action.FullContentOnLog()

    class DeviceAndBusinessAssociatedSuccessfully : Action.FullContentOnLog()
    class TerminalAndBusinessAssociatedSuccessfully : Action.FullContentOnLog()

    /**
     * Both credentials are nullable, so either may be absent.
     */
    data class SetAuthentication(
        val token: SensitiveString?,
        val integrationAuthentication: IntegrationAuthentication?
    ) : Action.FullContentOnLog()

    data class ServiceAuthenticated(
        val authenticationToken: SensitiveString?,
        val integrationAuthentication: IntegrationAuthentication?
    ) : Action.FullContentOnLog()

    class ClearAuthentication : Action.FullContentOnLog()

    data class DeviceAndBusinessAssociationFailed(val coreErrorDetails: Http) : Action.FullContentOnLog()

    data class TerminalAndDeviceAssociationFailed(val coreErrorDetails: Http) : Action.FullContentOnLog()

    /**
     * Unlike the association failures, coreErrorDetails is nullable here.
     */
    data class RkiSuccessReported(val serialNumber: String, val coreErrorDetails: Http?) : Action.FullContentOnLog()

    class GetServiceStatus : Action.FullContentOnLog()

    /**
     * Extends ScheduledAction with a fixed string argument rather than a logging base.
     */
    class FetchFeatureFlags : Action.ScheduledAction("FromCoreByOnoSDK")

    data class CoreFeatureFlags(val featureFlags: List<OnoFeature>) : Action.ContentOmittedOnLogAction()
    data class FetchFeatureFlagsFailed(val coreErrorDetails: Http) : Action.ContentOmittedOnLogAction()

    data class PushTransactionCompleteData(
        val transaction: ATransaction,
        val terminal: Terminal?,
        val activityTimeline: ActivityTimeline,
        val summarizedTiming: Map<String, Double>
    ) : Action.ContentOmittedOnLogAction("${transaction.clientTransactionId}, ${terminal?.serialNumber}")

    class MaybeFetchInitialFeatureFlags : Action.FullContentOnLog()

    /**
     * The out Any projection accepts any class reference, such as String::class.
     */
    data class NullApiInterface(val userClass: KClass<out Any>) : Action.FullContentOnLog()
}
