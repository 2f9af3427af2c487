/*
 * Turns store actions into a new PersistenceData plus follow-up actions and commands; apart from
 * setting SDK feature flags it does no storage work itself. At startup it asks for core status and
 * feature flags. When core becomes ready it resets the batch counter and asks for unresolved
 * transactions. Each PostedToCoreSuccessfully fetches one stored transaction until
 * maxProcessingBatchCount is reached, then a resume is scheduled after the cooldown. Each loaded
 * transaction is either cleared or voided in the background. Starting a transaction pauses all of
 * this and cancels pending resumes; completing one re-enables it after a one-second delay and may
 * trigger a once-a-day update check.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.enums.OnoSupportedFeature
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.DateTime
import com.melvavik.ono.common.modules.core.CoreActions
import com.melvavik.ono.common.modules.core.CoreCommands
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.persist.enums.ShownFinalScreen
import com.melvavik.ono.common.modules.sdk.SdkEventCommands
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.persist.StoredTransaction
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData

/**
 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the minimum gap between update checks.
 */
private const val ONE_DAY = 86400000L // A day in milliseconds
/**
 * Delay in milliseconds before the post-completion checks run.
 */
private const val WAIT_FOR_TRANSACTION_TO_COMPLETE = 1000L

/**
 * Holds no state of its own: every handler takes the current PersistenceData and returns the next
 * one, so the same object serves every store.
 */
internal object PersistenceStateMachine : StateMachine<PersistenceData> {
    override val name: String = "Persistence"

    /**
     * Defaults: enabled, processing on, index 0, batches of 10, 5000 ms cooldown.
     */
    override val initialState: PersistenceData = PersistenceData()

    /**
     * CheckUnresolvedTransactions is routed to coreIsReady, so a scheduled resume resets the batch
     * counter exactly as a core-ready event does. Anything not listed goes to unhandledOrIgnored
     * with data unchanged.
     */
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<PersistenceData> {
        val data: PersistenceData = castStoreData(storeData)
        return when (action) {
            is StoreActions.InitialState -> initialState(data)

            is CoreCommands.ServiceReady -> coreIsReady(data)
            is CoreCommands.ServiceNotReady -> coreIsNotReady(data)
            is TransactionCommands.TransactionCompletedScreenShown -> transactionCompletedScreenShown(
                data,
                action
            )

            is PersistenceActions.PostedToCoreSuccessfully -> postedToCoreSuccessfully(
                data,
                action
            )

            is SdkEventCommands.FeaturesUpdated -> persistFeatureFlags(data, action)
            is PersistenceActions.RetrieveFeatureFlags -> retrieveFeatureFlags(data)
            is PersistenceActions.FeatureFlags -> handleRetrievedFeatureFlags(data, action)
            is PersistenceActions.StoredTransactionResult -> analyzeStoredTransaction(
                data,
                action
            )
            is TransactionCommands.TransactionCompleted -> handleTransactionComplete(data, action)
            is TerminalActions.StartTransaction -> pauseResolvingPendingTransactions(data)
            is PersistenceActions.CheckUnresolvedTransactions -> coreIsReady(data)
            is PersistenceActions.ResolveNextTransaction -> resolveNextTransaction(data)
            is PersistenceActions.ClearFeatureFlags -> clearFeatureFlags(data)
            is PersistenceActions.GetLastUpdateCheck -> getLastUpdateCheck(data)
            is PersistenceActions.GotLastUpdateCheck -> gotLastUpdateCheck(action, data)

            is PersistenceActions.MarkAsStatelessTransaction ->
                markAsStatelessTransaction(data, action)

            is PersistenceActions.MarkAsCloudTransaction -> markAsCloudTransaction(data, action)

            else -> unhandledOrIgnored(data, action, PersistenceActions::class)
        }
    }

    /**
     * Triggers an update check only when more than a day has passed since the stored time.
     * Example: with lastCheckedAt 90,000,000 ms before now, the gap exceeds 86,400,000, so
     * CheckForUpdates and SetLastUpdateCheck(now) are emitted. At exactly one day, the strict
     * comparison emits nothing.
     */
    private fun gotLastUpdateCheck(
        action: PersistenceActions.GotLastUpdateCheck,
        data: PersistenceData,
    ):
        StateMachineResult<PersistenceData> {
        val dt = DateTime()
        val now = dt.currentWithEpochMillis()

        return if (now - action.lastCheckedAt > ONE_DAY)
            StateMachineResult(
                data,
                listOf(TerminalActions.CheckForUpdates(), PersistenceCommands.SetLastUpdateCheck(now))
            )
        else
            StateMachineResult(data)
    }

    /**
     * Only forwards the request as a command; the stored time is acted on later, when a
     * GotLastUpdateCheck action reaches gotLastUpdateCheck.
     */
    private fun getLastUpdateCheck(
        data: PersistenceData,
    ): StateMachineResult<PersistenceData> =
        StateMachineResult(data, listOf(PersistenceCommands.GetLastUpdateCheck()))

    /**
     * The flags are applied to OnoSDK directly as a side effect, and the persistence state stays
     * as it is.
     */
    private fun handleRetrievedFeatureFlags(
        data: PersistenceData,
        action: PersistenceActions.FeatureFlags,
    ): StateMachineResult<PersistenceData> {
        OnoSDK.setFeatureFlags(action.flags)
        return StateMachineResult(data)
    }

    /**
     * This and the next two handlers only translate an action into the matching persistence
     * command.
     */
    private fun retrieveFeatureFlags(
        data: PersistenceData,
    ): StateMachineResult<PersistenceData> =
        StateMachineResult(data, listOf(PersistenceCommands.RetrieveFeatureFlags()))

    private fun clearFeatureFlags(
        data: PersistenceData,
    ): StateMachineResult<PersistenceData> =
        StateMachineResult(data, listOf(PersistenceCommands.ClearFeatureFlags()))

    private fun persistFeatureFlags(
        data: PersistenceData,
        action: SdkEventCommands.FeaturesUpdated,
    ): StateMachineResult<PersistenceData> =
        StateMachineResult(data, listOf(PersistenceCommands.StoreFeatureFlags(action.features)))

    /**
     * The approved-screen flag is passed on as the command's success flag.
     */
    private fun transactionCompletedScreenShown(
        data: PersistenceData,
        action: TransactionCommands.TransactionCompletedScreenShown,
    ): StateMachineResult<PersistenceData> {
        return StateMachineResult(
            data,
            listOf(PersistenceCommands.UserSawCompletedScreen(action.clientTransactionId, action.wasApprovedScreenShown))
        )
    }

    /**
     * Only logs, and only when enabled; resolution restarts solely through a later ServiceReady or
     * CheckUnresolvedTransactions.
     */
    private fun coreIsNotReady(data: PersistenceData): StateMachineResult<PersistenceData> {
        if (data.enabled) {
            Logger.d(
                tag(),
                "CORE service is not ready, the resolution for persisted transactions will resume when core is ready"
            )
        }
        return StateMachineResult(data)
    }

    /**
     * Resets the batch counter and emits two actions: a core status query, whose ServiceReady or
     * ServiceNotReady outcome the handlers here react to, and a feature-flag load tagged
     * "SdkInitialization".
     */
    private fun initialState(data: PersistenceData): StateMachineResult<PersistenceData> =
        StateMachineResult(
            data.copy(
                currentProcessingIndex = 0,
            ),
            listOf(
                CoreActions.GetServiceStatus(),
                PersistenceActions.RetrieveFeatureFlags("SdkInitialization")
            )
        )

    /**
     * Starts a fresh batch by zeroing the index. It does not look at processPersistedTransactions;
     * that gate is applied later in processTransaction and analyzeStoredTransaction. When
     * disabled, nothing happens.
     */
    private fun coreIsReady(data: PersistenceData): StateMachineResult<PersistenceData> =
        if (data.enabled) {
            StateMachineResult(
                data.copy(
                    currentProcessingIndex = 0,
                ),
                listOf(
                    PersistenceCommands.CheckUnresolvedTransactions("coreIsReady")
                )
            )
        } else {
            StateMachineResult(data)
        }

    /**
     * Re-enables resolution and, after 1000 ms, schedules a check for unresolved transactions. For
     * non-stateless transactions it also schedules an update-time lookup after the same delay.
     */
    private fun handleTransactionComplete(
        data: PersistenceData,
        action: TransactionCommands.TransactionCompleted,
    ):
        StateMachineResult<PersistenceData> {
        return StateMachineResult(
            data.copy(
                processPersistedTransactions = true
            ),
            listOfNotNull(
                TimingCommands.ScheduleDispatch(
                    WAIT_FOR_TRANSACTION_TO_COMPLETE,
                    PersistenceActions.CheckUnresolvedTransactions("currentTransactionCompleted")
                ),
                if (action.statelessTransaction == true) {
                    null
                } else {
                    TimingCommands.ScheduleDispatch(
                        WAIT_FOR_TRANSACTION_TO_COMPLETE,
                        PersistenceActions.GetLastUpdateCheck("lastUpdateCheck")
                    )
                }
            )
        )
    }

    /**
     * While a new transaction runs, background resolution stops and the counter resets. Both
     * delayed checks are cancelled using the same reason strings that handleTransactionComplete
     * and processTransaction schedule them with.
     */
    private fun pauseResolvingPendingTransactions(
        data: PersistenceData,
    ): StateMachineResult<PersistenceData> {
        return StateMachineResult(
            data.copy(
                processPersistedTransactions = false,
                currentProcessingIndex = 0,
            ),
            listOf(
                TimingCommands.CancelScheduledDispatch(
                    PersistenceActions.CheckUnresolvedTransactions("currentTransactionCompleted")
                ),
                TimingCommands.CancelScheduledDispatch(
                    PersistenceActions.CheckUnresolvedTransactions("resumeResolvingPendingTransactions")
                )
            )
        )
    }

    /**
     * Every successful post to core drives the next step of the batch.
     */
    private fun postedToCoreSuccessfully(
        data: PersistenceData,
        action: PersistenceActions.PostedToCoreSuccessfully,
    ): StateMachineResult<PersistenceData> =
        processTransaction(data, action.clientTransactionId)

    /**
     * Three outcomes, with the defaults. If paused, nothing happens. For index 0 through 9, the
     * stored transaction is requested and the index is raised by one. At index 10, the index
     * returns to 0 and a resume is scheduled 5000 ms later; it arrives as
     * CheckUnresolvedTransactions, which coreIsReady turns into a new check.
     */
    private fun processTransaction(
        data: PersistenceData,
        clientId: String,
    ): StateMachineResult<PersistenceData> {
        return if (!data.processPersistedTransactions) {
            StateMachineResult(data)
        } else if (data.currentProcessingIndex < data.maxProcessingBatchCount) {
            StateMachineResult(
                data.copy(
                    currentProcessingIndex = data.currentProcessingIndex + 1,
                ),
                listOf(
                    PersistenceCommands.GetStoredTransaction(clientId)
                )
            )
        } else {
            // Batch limit reached: restart the resolution after the cooldown
            val resumeAction = PersistenceActions.CheckUnresolvedTransactions("resumeResolvingPendingTransactions")
            StateMachineResult(
                data.copy(
                    currentProcessingIndex = 0
                ),
                listOf(
                    TimingCommands.CancelScheduledDispatch(resumeAction),
                    TimingCommands.ScheduleDispatch(
                        data.batchProcessingCooldownMillis,
                        resumeAction
                    )
                )
            )
        }
    }

    // Decide what to do with a transaction that we've loaded from storage.
    // If the transaction has already been completed (success screen shown or declined)
    // or never got past pre-authorization, we just delete its data from our store.
    // Otherwise we inspect the state of the transaction to decide whether we can safely void it in the background,
    // or leave the conflict to core.
    private fun analyzeStoredTransaction(
        data: PersistenceData,
        action: PersistenceActions.StoredTransactionResult,
    ): StateMachineResult<PersistenceData> {
        // While paused, a loaded transaction is ignored and its debug data is kept.
        return if (!data.processPersistedTransactions) {
            StateMachineResult(data)
        } else {
            val transactionState = TransactionState.fromStringOrNull(action.storedTransaction.state)

            // The order of checks matters. A shown success screen wins over any state, and only
            // that branch also clears all activity timing. Declined transactions and transactions
            // still in pre-authorization only lose their debug data.
            val actions: List<Action> = if (action.storedTransaction.completedScreen == ShownFinalScreen.TX_SUCCESS) {
                listOf(
                    ActivityTimelineActions.ClearAllActivityTiming("All data successfully was sent to core"),
                    PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                )
            } else if (transactionState == TransactionState.DECLINED) {
                listOf(
                    PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                )
            } else if (transactionState in TransactionState.preAuthorizationSteps) {
                listOf(
                    PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                )
            } else if (OnoSDK.isFeatureEnabled(OnoSupportedFeature.AUTO_VOID_ON_RECOVERY)) {
                if (action.storedTransaction.isStatelessTransaction) {
                    Logger.i(
                        tag(),
                        "Stateless transactions are never voided by POS side."
                    )
                    listOf(
                        PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                    )
                } else if (action.storedTransaction.isApprovedState) {
                    Logger.i(
                        tag(),
                        "auto-voiding completed ${action.storedTransaction.shortToString()}"
                    )
                    voidByClientId(action.storedTransaction)
                } else if (transactionState in TransactionState.statesRequiringBackgroundVoid) {
                    Logger.i(
                        tag(),
                        "auto-voiding post-authorization incomplete ${action.storedTransaction.shortToString()}"
                    )
                    voidByClientId(action.storedTransaction)
                } else {
                    Logger.i(
                        tag(),
                        "TransactionState(${action.storedTransaction.state}) is not an obviously auto-voidable state."
                    )
                    listOf(
                        PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                    )
                }
            } else {
                Logger.i(tag(), "auto-voiding disabled, let core handle the conflict.")
                listOf(
                    PersistenceCommands.RemoveDebugData(action.storedTransaction.clientTransactionId)
                )
            }
            // The state is unchanged here; the batch index moves only in processTransaction.
            StateMachineResult(data, actions)
        }
    }

    /**
     * Only forwards the request to the persistence service as a command.
     */
    private fun resolveNextTransaction(
        data: PersistenceData,
    ): StateMachineResult<PersistenceData> {
        return StateMachineResult(data, listOf(PersistenceCommands.ResolveNextTransaction()))
    }

    /**
     * Builds a reject request from the client id, the SDK transaction id and the payment method,
     * and returns it as a single background void action. The void branches above emit only this
     * action and no debug-data removal.
     */
    private fun voidByClientId(
        storedTransaction: StoredTransaction,
    ): List<Action> {
        val request = OnoRejectByClientIdBody(
            storedTransaction.clientTransactionId,
            storedTransaction.sdkUniqueTransactionId,
            mapOf(
                "paymentMethod" to storedTransaction.paymentMethod
            )
        )

        return listOf(
            OnoActions.BackgroundVoidByClientId(
                storedTransaction.clientTransactionId,
                request,
                0
            )
        )
    }

    /**
     * This and markAsCloudTransaction only forward the client id in the matching command.
     */
    private fun markAsStatelessTransaction(
        data: PersistenceData,
        action: PersistenceActions.MarkAsStatelessTransaction,
    ): StateMachineResult<PersistenceData> {
        return StateMachineResult(data, listOf(PersistenceCommands.MarkAsStatelessTransaction(action.clientTransactionId)))
    }

    private fun markAsCloudTransaction(
        data: PersistenceData,
        action: PersistenceActions.MarkAsCloudTransaction,
    ): StateMachineResult<PersistenceData> {
        return StateMachineResult(data, listOf(PersistenceCommands.MarkAsCloudTransaction(action.clientTransactionId)))
    }
}
