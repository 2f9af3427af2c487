/*
 * Reduces core-module actions into a new CoreStateData plus a list of follow-up actions and
 * commands, through consumeAction. The state holds the core base URL, the credentials, the
 * terminal configs per manufacturer and a few counters and flags. A credential change leads to a
 * service-status query, terminal-list clearing and device association. Feature-flag fetching runs
 * as a loop: each fetch, result or failure goes back through scheduleFeatureFetching, which
 * fetches now, schedules a delayed fetch or cancels it, depending on the SDK strategy. Some
 * handlers also write feature flags into the OnoSDK global, so not every effect is in the returned
 * result.
 */
package com.melvavik.ono.common.modules.core

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.transaction.enums.PaymentProcessor
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData

internal object CoreStateMachine : StateMachine<CoreStateData> {

    override val name = "Core"

    /**
     * Starts with no base URL, no credentials and no terminal configs; every field not named here
     * takes its CoreStateData default.
     */
    override val initialState =
        CoreStateData (
                baseUrl = null,
                authenticationToken = null,
                integrationAuthentication = null,
                terminalConfigs = emptyMap (),
        )


    override fun consumeAction(
        storeData: StoreData,
        action: Action
    ): StateMachineResult<CoreStateData> {
        // Narrows the shared store data to this machine's own state type before any branch reads
        // it.
        val data = castStoreData (storeData)
        return when (action) {
            is StoreActions.SetServiceBaseUrl -> {
                val newData = data.copy (
                        baseUrl = action.baseUrlProvider.coreUrl,
                )
                // The core URL is both stored and sent out as an UpdateBaseURL command, so the
                // command side learns it too.
                StateMachineResult (newData, listOf (CoreCommands.UpdateBaseURL (action.baseUrlProvider.coreUrl)))
            }

            is CoreActions.SetAuthentication -> setCoreAuthentication (data, action)

            is CoreActions.FetchOnoAuthenticationToken -> {
                // Without credentials the request is dropped: state is unchanged and neither a
                // command nor a failure action is emitted.
                if (data.hasAuthentication) {
                    val command = CoreCommands.FetchOnoAuthenticationToken (
                            onoMerchantId = action.onoMerchantId,
                            authenticationToken = data.authenticationToken,
                            integrationAuthentication = data.integrationAuthentication,
                    )

                    // A fresh fetch resets the counter, so a later chain of RetryFetchOnoAuthToken
                    // actions starts counting from zero.
                    val newData = data.copy (
                            onoAuthTokenFetchAttempts = 0
                    )

                    StateMachineResult (newData, listOf (command))
                } else {
                    StateMachineResult (data)
                }
            }

            is CoreActions.RetryFetchOnoAuthToken -> {
                // Retries continue while attempts < max. With a max of 3 and the counter at 0,
                // retries at counts 0, 1 and 2 each issue a command, and the counter reaches 3.
                // The fourth retry falls to the else branch.
                if (data.hasAuthentication && data.onoAuthTokenFetchAttempts < data.maxAttemptsToFetchOnoAuthToken) {
                    val command = CoreCommands.FetchOnoAuthenticationToken (
                            onoMerchantId = action.onoMerchantId,
                            authenticationToken = data.authenticationToken,
                            integrationAuthentication = data.integrationAuthentication,
                    )

                    val newData = data.copy (
                            onoAuthTokenFetchAttempts = data.onoAuthTokenFetchAttempts + 1,
                    )

                    StateMachineResult (newData, listOf (command))
                } else {
                    // The retry limit is reached, or credentials are gone: the state is kept, the
                    // counter is not reset, and the failure is reported with the merchant id and
                    // error details of the retry action.
                    StateMachineResult (
                            data,
                            listOf (
                                    OnoActions.FetchOnoAuthenticationTokenFailed (
                                            onoMerchantId = action.onoMerchantId,
                                            errorDetails = action.errorDetails
                                    )
                            )
                    )
                }
            }

            is CoreActions.ClearAuthentication -> clearAuthentication (data)

            is CoreActions.AssociateThisDeviceWithBusiness -> associateThisDeviceWithBusiness (data)

            is CoreActions.PushTransactionCompleteData -> pushDataToCore (data, action)

            is TerminalActions.SetTerminalConfig -> {
                // Adding a pair to the map replaces any config already stored for the same
                // manufacturer.
                val newData = data.copy (
                        terminalConfigs = data.terminalConfigs + (action.manufacturer to action.config)
                )
                StateMachineResult (newData)
            }

            is TerminalCommands.TerminalConnected -> linkTerminalAndHardware (data, action)

            is CoreActions.NullApiInterface -> {
                // Only counts the calls; nothing else in the state changes and nothing is emitted.
                val newData = data.copy (
                        unhandledApiTriesBeforeBaseUrlConfig = data.unhandledApiTriesBeforeBaseUrlConfig + 1,
                )
                StateMachineResult (newData)
            }

            is CoreActions.GetServiceStatus -> getServiceStatus (data)

            is CoreActions.ServiceAuthenticated -> nativeServiceAuthenticationUpdated (data, action)

            is CoreActions.ServiceNotAuthenticated -> nativeServiceAuthenticationCleared (data)

            is CoreActions.DeviceAndBusinessAssociationFailed -> {
                // Association outcomes are acknowledged with no state change and no follow-ups.
                StateMachineResult (data)
            }

            is CoreActions.TerminalAndDeviceAssociationFailed -> {
                StateMachineResult (data)
            }

            is CoreActions.DeviceAndBusinessAssociatedSuccessfully -> {
                StateMachineResult (data)
            }

            is CoreActions.TerminalAndBusinessAssociatedSuccessfully -> {
                StateMachineResult (data)
            }

            is StoreActions.SdkConfigUpdated -> {
                sdkConfigUpdated (data)
            }

            is CoreActions.FetchFeatureFlags -> {
                fetchFeatureFlags (data)
            }

            is CoreActions.MaybeFetchInitialFeatureFlags -> {
                maybeInitialFeatureFlags (data)
            }

            is CoreActions.CoreFeatureFlags -> {
                handleCoreFeatureFlags (data, action)
            }

            is CoreActions.FetchFeatureFlagsFailed -> {
                fetchFeaturesApiFailed (data)
            }

            else -> unhandledOrIgnored (data, action, CoreActions::class)
        }
    }

    private fun maybeInitialFeatureFlags(state: CoreStateData): StateMachineResult<CoreStateData> {
        return scheduleFeatureFetching (state)
    }

    private fun pushDataToCore(
        state: CoreStateData,
        action: CoreActions.PushTransactionCompleteData
    ): StateMachineResult<CoreStateData> {
        // Built once for both outcomes; terminalConfig is whatever config is stored for the
        // terminal's manufacturer, if any.
        val debuggingInfo = DebuggingInfo (
                timeline = action.activityTimeline,
                paymentProcessor = PaymentProcessor.ONO,
                transaction = action.transaction,
                terminal = action.terminal,
                summarizedTiming = action.summarizedTiming,
                terminalConfig = state.terminalConfigs[action.terminal?.manufacturer],
                transactionError = action.transaction.transactionError
        )

        // The transaction state's postToCoreApprovedApi flag chooses between the approved and
        // failed commands; the core state itself is never changed here.
        return if (action.transaction.state.postToCoreApprovedApi) {

            val command = CoreCommands.TransactionApproved (
                    clientTransactionId = action.transaction.clientTransactionId,
                    debuggingInfo = debuggingInfo
            )

            StateMachineResult (state, listOf (command))
        } else {
            val command = CoreCommands.TransactionFailed (
                    clientTransactionId = action.transaction.clientTransactionId,
                    debuggingInfo = debuggingInfo
            )
            StateMachineResult (state, listOf (command))
        }
    }

    private fun sdkConfigUpdated(state: CoreStateData): StateMachineResult<CoreStateData> {
        return scheduleFeatureFetching (state)
    }

    private fun fetchFeatureFlags(state: CoreStateData): StateMachineResult<CoreStateData> {
        // Marks that an immediate fetch was issued, so the next scheduleFeatureFetching call
        // schedules after the interval instead of fetching straight away again.
        val newState = state.copy (
                hasSdkTriedFetchingFeatures = true
        )

        val command = CoreCommands.FetchFeatures ()
        return StateMachineResult (newState, listOf (command))
    }

    private fun fetchFeaturesApiFailed(state: CoreStateData): StateMachineResult<CoreStateData> {
        // A failed fetch re-enters the scheduler. Once a fetch has been tried, it waits the
        // strategy interval before trying again.
        return scheduleFeatureFetching (state)
    }

    private fun handleCoreFeatureFlags(
        state: CoreStateData,
        action: CoreActions.CoreFeatureFlags
    ): StateMachineResult<CoreStateData> {
        // New flags go into the OnoSDK global before the next fetch is scheduled.
        OnoSDK.setFeatureFlags (action.featureFlags)
        return scheduleFeatureFetching (state)
    }

    private fun nativeServiceAuthenticationCleared(state: CoreStateData): StateMachineResult<CoreStateData> {
        // Losing authentication also empties the global feature flags. It then re-queries service
        // status, so the not-authenticated state is reported.
        OnoSDK.setFeatureFlags (emptyList ())
        val newState = state.copy (
                authenticationToken = null,
                integrationAuthentication = null,
        )

        return StateMachineResult (newState, listOf (CoreActions.GetServiceStatus ()))
    }

    private fun nativeServiceAuthenticationUpdated(
        state: CoreStateData,
        action: CoreActions.ServiceAuthenticated
    ): StateMachineResult<CoreStateData> {
        val newState = state.copy (
                authenticationToken = action.authenticationToken,
                integrationAuthentication = action.integrationAuthentication,
        )

        // Only under the SDK-updated strategy is MaybeFetchInitialFeatureFlags appended, after the
        // status query and the device association.
        return if (OnoSDK.getFeatureUpdatingStrategy () is OnoFeatureUpdateStrategy.SdkUpdatedFeatures) {
            StateMachineResult (newState, listOf (
                    CoreActions.GetServiceStatus (),
                    CoreActions.AssociateThisDeviceWithBusiness (),
                    CoreActions.MaybeFetchInitialFeatureFlags ()
            ))
        } else {
            StateMachineResult (newState, listOf (
                    CoreActions.GetServiceStatus (),
                    CoreActions.AssociateThisDeviceWithBusiness (),
            ))
        }
    }

    private fun getServiceStatus(state: CoreStateData): StateMachineResult<CoreStateData> {
        // Readiness depends only on hasAuthentication; the base URL is not checked here.
        return if (state.hasAuthentication) {
            StateMachineResult (state, listOf (CoreCommands.ServiceReady ()))
        } else {
            StateMachineResult (state, listOf (CoreCommands.ServiceNotReady ()))
        }
    }

    private fun linkTerminalAndHardware(
        state: CoreStateData,
        action: TerminalCommands.TerminalConnected
    ): StateMachineResult<CoreStateData> {
        // The device identifier comes from the logger's global metadata; a missing entry becomes
        // the text "null" through toString.
        val command = CoreCommands.AssociateTerminalWithThisDevice (
                deviceIdentifier = Logger.globalMetadata[Logger.KEY_DEVICE_IDENTIFIER].toString (),
                terminal = action.terminal
        )

        return StateMachineResult (state, listOf (command))
    }

    private fun associateThisDeviceWithBusiness(state: CoreStateData): StateMachineResult<CoreStateData> {
        // Every metadata value is turned into text to fit the String-to-String map that the
        // command takes.
        val metadata: Map<String, String> = Logger.globalMetadata.mapValues { entry -> entry.value.toString () }
        val command = CoreCommands.AssociateThisDeviceWithBusiness (metadata)
        return StateMachineResult (state, listOf (command))
    }

    private fun clearAuthentication(state: CoreStateData): StateMachineResult<CoreStateData> {
        // The state is left as it is. The stored credentials are cleared only in
        // nativeServiceAuthenticationCleared.
        val command = CoreCommands.ClearAuthentication ()
        return StateMachineResult (state, listOf (command))
    }

    private fun setCoreAuthentication(
        state: CoreStateData,
        action: CoreActions.SetAuthentication
    ): StateMachineResult<CoreStateData> {
        val authenticationToken = action.token
        val integrationToken = action.integrationAuthentication

        // Identical credentials are a no-op, which avoids a redundant update and a clearing of the
        // terminal list. The new values are not stored here; the state takes them from
        // ServiceAuthenticated.
        if (state.authenticationToken == authenticationToken && state.integrationAuthentication == integrationToken) {
            return StateMachineResult (state)
        }

        val command = CoreCommands.UpdateAuthentication (
                authenticationToken = authenticationToken,
                integrationAuthentication = integrationToken,
        )
        val coreCommand = CoreActions.GetServiceStatus ()
        val terminalCoreCommand = TerminalActions.ClearTerminalList ()
        // Emitted in this order: the credential update, then the status query, then the
        // terminal-list clear.
        val commands = listOf (command, coreCommand, terminalCoreCommand)

        return StateMachineResult (state, commands)
    }

    private fun scheduleFeatureFetching(state: CoreStateData): StateMachineResult<CoreStateData> {
        val strategy = OnoSDK.getFeatureUpdatingStrategy ()
        return if (strategy is OnoFeatureUpdateStrategy.SdkUpdatedFeatures) {
            // Try to fetch normally if no flags
            if (state.hasAuthentication && !state.hasSdkTriedFetchingFeatures && !OnoSDK.hasFeatureFlags ()) {
                StateMachineResult (state, listOf (CoreActions.FetchFeatureFlags ()))
            } else {
                // The scheduled action is FetchFeatureFlags itself, so each fetch, result or
                // failure keeps the periodic loop going.
                StateMachineResult (state, listOf (TimingCommands.ScheduleDispatch (
                        scheduleTimeout = strategy.fetchIntervalMillis (),
                        scheduledAction = CoreActions.FetchFeatureFlags ()
                )))
            }
        } else {
            // Under any other strategy, the tried flag is reset so that a later switch back allows
            // an immediate fetch, and any pending scheduled fetch is cancelled.
            val newState = state.copy (
                    hasSdkTriedFetchingFeatures = false
            )

            StateMachineResult (newState, listOf (TimingCommands.CancelScheduledDispatch (
                    CoreActions.FetchFeatureFlags ()
            )))
        }
    }
}
