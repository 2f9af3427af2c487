/*
 * Turns each store action for the Ono service into a new OnoStateData plus a list of follow-up
 * actions and commands. Merchant identity arrives through IdentifyMerchant or a device login, and
 * a token fetch is requested through CoreActions; the fetched secret or the failure then becomes
 * ServiceReady or ServiceNotReady. Authorization, refund, finalization, signature, update-check,
 * RKI and background-void requests become OnoCommands. Their results come back as OnoActions,
 * which are checked against the busy markers in state so that replies for another transaction
 * change nothing. Branches that call updateRequestId tag their command with getNextRequestId of
 * the state before the update, so the command and the stored counter agree, and submission
 * timeouts index networkPostRetrySchedule by attempt.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.core.CoreActions
import com.melvavik.ono.common.modules.core.CoreCommands
import com.melvavik.ono.common.modules.persist.PersistenceCommands
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.transaction.OnoMagicValues
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData

/**
 * Holds no fields of its own. Everything that must survive between actions lives in the
 * OnoStateData that consumeAction receives and returns.
 */
object OnoStateMachine : StateMachine<OnoStateData> {
    override val name = "Ono"

    /**
     * A request counter of -1 makes the first getNextRequestId/updateRequestId pair yield 0. The
     * schedule feeds getSubmissionRetryTimeout, so attempt 0 waits 2 and attempt 3 waits 30. Its
     * size, 4, also caps the retries in the finalization, signature and lookup branches. Fields
     * left out here, such as isFetchingToken, retryAttempts and authorizationError, take the
     * defaults that OnoStateData declares.
     */
    override val initialState = OnoStateData(
        currentRequestID = -1,
        baseURL = null,
        merchantId = null,
        merchantToken = null,
        networkPostRetrySchedule = listOf(2, 5, 10, 30),
        busyFinalizingTransactionId = null,
        busySubmittingSignatureForTransactionId = null,
        busyAuthorizingClientId = null
    )

    /**
     * The with block makes the cast current state the receiver. Inside the branches, this and copy
     * refer to the incoming state, and copy returns a new value while leaving this unchanged. Each
     * branch returns the next state with the actions to dispatch, and any action no branch names
     * goes to unhandledOrIgnored.
     */
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<OnoStateData> = with(castStoreData(storeData)) {
        when (action) {
            is StoreActions.SetServiceBaseUrl -> {
                // The same URL is kept in state and sent out as an UpdateBaseURL command, so the
                // stored and the forwarded values match.
                StateMachineResult(
                    state = copy(baseURL = action.baseUrlProvider.onoUrl),
                    commands = listOf(OnoCommands.UpdateBaseURL(action.baseUrlProvider.onoUrl))
                )
            }

            is TerminalActions.StartTransaction -> {
                // With no merchant the transaction fails at once. With a merchant but no token, a
                // token fetch is requested and the state is left as it was. With both present,
                // this machine emits nothing for StartTransaction.
                if (merchantId == null) {
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(TerminalActions.FailTransaction(Http.NoMerchantId()))
                    )
                } else if (merchantToken == null) {
                    // Unlike getServiceStatus, this path does not set isFetchingToken, so a later
                    // GetServiceStatus can request another fetch while this one is still running.
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(CoreActions.FetchOnoAuthenticationToken(merchantId))
                    )
                } else StateMachineResult(this)
            }

            is CoreCommands.ServiceReady -> {
                // Retries the token fetch once the core service is ready, but only for a known
                // merchant whose token is still missing. In every other case the action changes
                // nothing.
                if (merchantId != null && merchantToken == null) {
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(CoreActions.FetchOnoAuthenticationToken(merchantId))
                    )
                } else StateMachineResult(this)
            }
            is OnoActions.FetchedMerchantSecret -> onoAuthenticationSuccessful(action)
            is OnoActions.FetchOnoAuthenticationTokenFailed -> onoAuthenticationFailed(action)
            is OnoActions.IdentifyMerchant -> {
                // Only merchantId is replaced, so any token already held is kept until
                // FetchedMerchantSecret overwrites it. The identity update comes first in the
                // list, followed by the token fetch for the new id.
                StateMachineResult(
                    state = copy(merchantId = action.id),
                    commands = listOf<Action>(
                        OnoCommands.UpdateMerchantIdentity(action.id),
                        CoreActions.FetchOnoAuthenticationToken(action.id),
                    )
                )
            }
            is OnoActions.ClearMerchant -> StateMachineResult(
                state = copy(
                    merchantId = null,
                    merchantToken = null,
                ),
                commands = with(mutableListOf<Action>(OnoCommands.ClearMerchant())) {
                    // merchantId here resolves to the OnoStateData receiver, because MutableList
                    // has no such member. It is therefore the id from before the clear, since copy
                    // above left the receiver untouched. That is why the cached token of the
                    // merchant being removed can still be named.
                    if (action.removeCachedToken) {
                        add(CoreCommands.ClearCachedTransactionToken(merchantId))
                    }
                    // with returns its last expression, so the list filled above becomes the
                    // commands value.
                    this
                }
            )
            is OnoActions.ClearMerchantToken -> StateMachineResult(
                state = copy(merchantToken = null),
                commands = with(mutableListOf<Action>(OnoCommands.ClearMerchantToken())) {
                    // ClearMerchantToken leaves merchantId alone, so the cached-token clear names
                    // the current merchant. apiFailedActions dispatches this action with
                    // removeCachedToken = true whenever an error is Http.Unauthorized.
                    if (action.removeCachedToken) {
                        add(CoreCommands.ClearCachedTransactionToken(merchantId))
                    }
                    this
                }
            )
            is TransactionCommands.AuthorizeTransaction -> {
                // Authorization needs a merchant id for the request body. Without one the stale
                // authorizationError is dropped and the failure is reported with no Ono
                // transaction id.
                if (merchantId == null) {
                    StateMachineResult(
                        state = copy(authorizationError = null),
                        commands = listOf<Action>(TransactionActions.AuthorizationFailed(Http.NoMerchantId(), null))
                    )
                } else {
                    // The when is an expression with no else, so it must cover every
                    // TransactionType. GOODS and REFUND build the same body and the same busy
                    // state. Only GOODS also saves debug data and sends AuthorizeTransaction,
                    // while REFUND sends RefundTransaction.
                    when (action.transaction.transactionType) {
                        TransactionType.GOODS -> {
                            // The builder's result carries either a body or an error text. A null
                            // body makes the elvis below report TransactionBodyMissing built from
                            // that error, or from an empty string when there is no error.
                            val body = OnoChargeTransactionBody.bodyFromTerminalAndTransaction(
                                merchantId,
                                action.terminal,
                                action.transaction
                            )
                            // Inside let, this is still the OnoStateData receiver and the body is
                            // it. So getNextRequestId(this) below reads the counter from before
                            // updateRequestId. With currentRequestID 4, the new state holds 5 and
                            // the command carries requestID 5.
                            body.body?.let {
                                // busyAuthorizingClientId lets lookup failures for other
                                // transactions be ignored. The start time feeds timeLimitReached,
                                // which the FinalizationFailed branch consults before asking the
                                // user to retry.
                                val busyTransaction = updateRequestId(copy(
                                    authorizationError = null,
                                    busyAuthorizingClientId = action.transaction.clientTransactionId,
                                    startedAuthorizingAtTimeMillis = Logger.currentTimeMillis
                                ))
                                // List order puts the debug-data save ahead of the authorize
                                // command. The BIN is taken from the masked PAN only when one is
                                // present, and is null otherwise.
                                StateMachineResult(
                                    state = busyTransaction,
                                    commands = listOf<Action>(
                                        ActivityTimelineActions.SaveTransactionDebugData(
                                            action.transaction,
                                            action.terminal
                                        ),
                                        OnoCommands.AuthorizeTransaction(
                                            chargeTransactionBody = it,
                                            bin = action.transaction.maskedPan?.let { maskedPan ->
                                                OnoModuleUtils.getBinFromMaskedPan(maskedPan.value)
                                            },
                                            requestID = getNextRequestId(this),
                                            includeReceiptInfo = action.includeReceiptInfo
                                        )
                                    )
                                )
                            } ?: StateMachineResult(
                                state = copy(authorizationError = null),
                                commands = listOf<Action>(
                                    TransactionActions.AuthorizationFailed(
                                        TransactionErrorDetails.TransactionBodyMissing(-(body.error ?: "")),
                                        null
                                    )
                                )
                            )
                        }
                        // Same body, busy marker and request-id pairing as GOODS, but no
                        // SaveTransactionDebugData is emitted for refunds.
                        TransactionType.REFUND -> {
                            val body = OnoChargeTransactionBody.bodyFromTerminalAndTransaction(
                                merchantId,
                                action.terminal,
                                action.transaction
                            )
                            // As with GOODS, this is the pre-update state when getNextRequestId
                            // runs, so the command's requestID equals the counter stored in
                            // busyTransaction.
                            body.body?.let {
                                val busyTransaction = updateRequestId(copy(
                                    authorizationError = null,
                                    busyAuthorizingClientId = action.transaction.clientTransactionId,
                                    startedAuthorizingAtTimeMillis = Logger.currentTimeMillis
                                ))
                                StateMachineResult(
                                    state = busyTransaction,
                                    commands = listOf(
                                        OnoCommands.RefundTransaction(
                                            chargeTransactionBody = it,
                                            bin = action.transaction.maskedPan?.let { maskedPan ->
                                                OnoModuleUtils.getBinFromMaskedPan(maskedPan.value)
                                            },
                                            requestID = getNextRequestId(this),
                                            includeReceiptInfo = action.includeReceiptInfo
                                        )
                                    )
                                )
                            } ?: StateMachineResult(
                                state = copy(authorizationError = null),
                                commands = listOf<Action>(
                                    TransactionActions.AuthorizationFailed(
                                        TransactionErrorDetails.TransactionBodyMissing(-(body.error ?: "")),
                                        null
                                    )
                                )
                            )
                        }
                    }
                }
            }
            is OnoActions.AuthorizationFailed -> {
                // Forwards the Ono failure to the transaction module with its ids.
                // busyAuthorizingClientId and authorizationError are left unchanged here. When the
                // error is Http.Unauthorized, apiFailedActions appends a ClearMerchantToken after
                // the failure.
                StateMachineResult(
                    state = this,
                    commands = apiFailedActions(action.errorDetails, listOf(
                        TransactionActions.AuthorizationFailed(
                            errorDetails = action.errorDetails,
                            maybeOnoTransactionId = action.maybeOnoTransactionId,
                            clientTransactionId = action.clientTransactionId
                        )
                    ))
                )
            }
            is TransactionCommands.FinalizeTransaction -> {
                // Without a merchant the finalization cannot be sent, so it is reported as not
                // retryable with the attempt count it arrived with.
                if (merchantId == null) {
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(
                            TransactionActions.FinalizationFailed(
                                switchTransactionId = action.switchTransactionId,
                                errorDetails = Http.NoMerchantId(),
                                retryAvailable = false,
                                attempts = action.attempt
                            )
                        )
                    )
                } else {
                    // Marks this switch transaction as busy, so that later failures, responses and
                    // timeouts for it are acted on. The timeout comes from the schedule by
                    // attempt: attempt 0 gives 2 and attempt 2 gives 10.
                    StateMachineResult(
                        state = updateRequestId(this).copy(
                            busyFinalizingTransactionId = action.switchTransactionId
                        ),
                        commands = listOf<Action>(
                            OnoCommands.FinalizeTransaction(
                                switchTransactionId = action.switchTransactionId,
                                expectedFinalTransactionState = action.expectedFinalTransactionState,
                                finalizeState = action.finalizationData.finalizeState,
                                finalizationBody = OnoFinalizationBody(
                                    clientTransactionId = action.clientTransactionId,
                                    transactionId = action.switchTransactionId,
                                    sdkTransactionId = action.sdkTransactionId,
                                    finalizationTLV = action.finalizationData.tlv,
                                    attempt = action.attempt
                                ),
                                timeoutSeconds = getSubmissionRetryTimeout(this, action.attempt),
                                requestID = getNextRequestId(this)
                            )
                        )
                    )
                }
            }
            is OnoActions.FinalizationFailed -> {
                // A failure for any transaction other than the one being finalized is dropped
                // without a state change.
                if (busyFinalizingTransactionId == action.switchTransactionId) {
                    when {
                        // While attempts remain, for example attempt 1 against a schedule of size
                        // 4, no command is emitted. The only resend in this object is the
                        // FinalizationTimeoutReached branch, which resends while attempt is below
                        // the schedule size.
                        action.hasRetryableError() &&
                                action.finalizationBody.attempt < networkPostRetrySchedule.size -> {
                            StateMachineResult(this)
                        }
                        // The branch is reached once the schedule is used up, for example at
                        // attempt 4 of 4. The user is asked only while the time limit from
                        // startedAuthorizingAtTimeMillis has not passed. The busy marker stays
                        // set, so a later response is still accepted.
                        action.hasRetryableError() && !timeLimitReached(state = this) -> {
                            // No failure is reported yet. The retry-or-void choice is left to
                            // TransactionActions.
                            StateMachineResult(
                                state = this,
                                commands = listOf<Action>(
                                    TransactionActions.AskUserForRetryOrVoid("Retry or Quit transaction finalization"))
                            )
                        }
                        else -> StateMachineResult(
                            state = copy(busyFinalizingTransactionId = null),
                            commands = apiFailedActions(action.errorDetails, listOf(
                                TransactionActions.FinalizationFailed(
                                    switchTransactionId = action.finalizationBody.transactionId,
                                    errorDetails = action.errorDetails,
                                    retryAvailable = action.hasRetryableError(),
                                    attempts = action.finalizationBody.attempt
                                )
                            ))
                        )
                    }
                } else {
                    StateMachineResult(this)
                }
            }
            is OnoActions.FinalizationResponse -> {
                // Only the busy transaction's response is forwarded. Clearing the marker makes any
                // late failure or timeout for it a no-op.
                if (busyFinalizingTransactionId == action.switchTransactionId) {
                    StateMachineResult(
                        state = copy(busyFinalizingTransactionId = null),
                        commands = listOf(
                            TransactionActions.FinalizationResponse(
                                switchTransactionId = action.switchTransactionId,
                                transactionState = action.transactionState,
                                message = action.message
                            )
                        )
                    )
                } else {
                    StateMachineResult(this)
                }
            }
            is OnoActions.FinalizationTimeoutReached -> {
                // A resend needs the transaction to still be busy and attempts to remain. Attempt
                // 3 of a size-4 schedule resends as attempt 4, and index 4 lies past the end, so
                // its timeout falls back to the last entry, 30.
                if (busyFinalizingTransactionId == action.transactionId &&
                    action.finalizationBody.attempt < networkPostRetrySchedule.size
                ) {
                    // The request-id pairing is the same as in FinalizeTransaction. The finalize
                    // state and the expected final state are carried over from the timeout action
                    // unchanged.
                    StateMachineResult(
                        state = updateRequestId(this),
                        commands = listOf<Action>(
                            OnoCommands.FinalizeTransaction(
                                switchTransactionId = action.transactionId,
                                expectedFinalTransactionState = action.transactionState,
                                finalizeState = action.finalizeState,
                                finalizationBody = action.finalizationBody.copy(attempt = action.finalizationBody.attempt + 1),
                                timeoutSeconds = getSubmissionRetryTimeout(
                                    this@with,
                                    action.finalizationBody.attempt + 1
                                ),
                                requestID = getNextRequestId(this)
                            )
                        )
                    )
                } else {
                    // Reached when the transaction is no longer busy or when attempt equals the
                    // schedule size. Either way nothing further is sent.
                    StateMachineResult(this)
                }
            }
            is OnoActions.ScheduledLookupTimeoutReached -> {
                // Applies only while this client transaction is still being authorized and lookup
                // attempts remain.
                if (busyAuthorizingClientId == action.clientTransactionId &&
                    action.attempt < networkPostRetrySchedule.size
                ) {
                    // The counter is advanced here, and the dispatched GetLastResponseByClientId
                    // advances it again in getLastResponseByClientTransactionId. One timeout
                    // therefore moves currentRequestID by two. The ConnectionTimeout error keeps
                    // that handler off its authorization-failure branch.
                    StateMachineResult(
                        state = updateRequestId(this),
                        // Mimic connection timeout.
                        commands = listOf<Action>(
                            OnoActions.GetLastResponseByClientId(
                                clientTransactionId = action.clientTransactionId,
                                attempt = action.attempt + 1,
                                errorDetails = Http.ConnectionTimeout(null, null),
                                includeReceiptInfo = action.includeReceiptInfo
                            )
                        )
                    )
                } else {
                    StateMachineResult(this)
                }
            }
            is TransactionCommands.SubmitSignature -> {
                // Signature submission without a merchant is reported as not retryable.
                if (merchantId == null) {
                    StateMachineResult(
                        state = this,
                        commands = listOf(
                            TransactionActions.SignatureSubmissionFailed(
                                errorDetails = Http.NoMerchantId(),
                                canRetry = false
                            )
                        )
                    )
                } else {
                    // Marks the signature as busy for this switch transaction. Failures, timeouts
                    // and success for other ids are ignored. The timeout and request-id rules
                    // match finalization: attempt 1 waits 5.
                    StateMachineResult(
                        state = updateRequestId(this)
                            .copy(busySubmittingSignatureForTransactionId = action.switchTransactionId),
                        commands = listOf(
                            OnoCommands.SubmitSignature(
                                transactionId = action.switchTransactionId,
                                signatureBody = OnoSignatureBody(
                                    clientTransactionId = action.clientTransactionId,
                                    transactionId = action.switchTransactionId,
                                    signatureBase64 = action.signature,
                                    attempt = action.attempt
                                ),
                                timeoutSeconds = getSubmissionRetryTimeout(this, action.attempt),
                                requestID = getNextRequestId(this)
                            )
                        )
                    )
                }
            }
            is OnoActions.SignatureSubmissionTimeoutReached -> signatureSubmissionTimeoutReached(action)
            is OnoActions.SignatureSubmittedSuccessfully -> signatureSubmittedSuccessfully(action)
            is OnoActions.SubmitSignatureFailed -> signatureSubmissionFailed(action)
            is TerminalCommands.CheckForUpdates -> {
                // The missing-merchant failure is routed back through
                // OnoActions.CheckForUpdatesFailed. That branch below turns it into
                // TerminalActions.UpdatesFailed.
                if (merchantId == null) {
                    StateMachineResult(
                        state = this,
                        commands = listOf(
                            OnoActions.CheckForUpdatesFailed(
                                errorDetails = Http.NoMerchantId(),
                                httpStatusCode = null
                            )
                        )
                    )
                } else {
                    // The request-id pairing is the same as in the other request branches, and the
                    // terminal is passed through unchanged.
                    StateMachineResult(
                        state = updateRequestId(this),
                        commands = listOf(
                            OnoCommands.CheckForUpdates(
                                terminal = action.terminal,
                                requestID = getNextRequestId(this)
                            )
                        )
                    )
                }
            }
            is TransactionCommands.BackgroundVoidTransaction -> backgroundVoidTransaction(action)
            is OnoActions.BackgroundVoidResult -> backgroundVoidResult(action)
            is OnoActions.NullApiInterface -> nullApiInterface(this)
            is TerminalCommands.ProcessRkiServerRequest -> getKeysFromRkiServer(action)
            is OnoActions.RkiServerResponse -> processRkiServerResponse(action)
            is OnoActions.RkiServerRequestFailed -> rkiRequestFailed(action)
            is OnoActions.GetLastResponseByClientId -> getLastResponseByClientTransactionId(action)
            is OnoActions.GetLastResponseByClientIdFailed -> getLastResponseFailed(action)
            is OnoActions.GetLastResponseByClientIdFailedAfterPending -> {
                getLastResponseFailedAfterPending(action)
            }
            is OnoActions.AuthorizationResponse -> authorizationResponse(action)
            is OnoActions.RefundResponse -> refundResponse(action)
            is OnoActions.CheckForUpdatesFailed -> {
                // Only the user-facing description of the error reaches the terminal module.
                StateMachineResult(
                    state = this,
                    commands = listOf(TerminalActions.UpdatesFailed(action.errorDetails.userDescription))
                )
            }
            is OnoActions.GetServiceStatus -> getServiceStatus()
            is OnoActions.LookupTransactionByClientId -> lookupTransactionsByClientId(action)
            is OnoActions.DeviceLoginResponse -> deviceLoginResponse(action)
            is OnoActions.BackgroundVoidByClientId -> backgroundVoidByClientId(action)
            is OnoActions.BackgroundVoidByClientIdResult -> backgroundVoidByClientIdResult(action)
            else -> unhandledOrIgnored(this, action, OnoActions::class)
        }
    }

    /**
     * Passes the void straight to a command with the same attempt number and leaves the state
     * untouched.
     */
    private fun OnoStateData.backgroundVoidByClientId(
        action: OnoActions.BackgroundVoidByClientId
    ) =
        StateMachineResult(
            state = this,
            commands = listOf(
                OnoCommands.BackgroundVoidByClientId(
                    clientTransactionId = action.clientTransactionId,
                    voidBody = action.voidBody,
                    attempt = action.attempt,
                )
            )
        )

    /**
     * The debug data is removed on success and on a non-retryable failure, so it is kept only
     * while a delayed retry is pending.
     */
    private fun OnoStateData.backgroundVoidByClientIdResult(
        action: OnoActions.BackgroundVoidByClientIdResult
    ): StateMachineResult<OnoStateData> {
        val commands = if (action.httpStatusCode == 200) {
            listOf<Action>(
                PersistenceCommands.RemoveDebugData(action.clientTransactionId)
            )
        } else {
            // The delayed void is issued with the same attempt value. This function does not
            // increment it.
            if (action.voidRetryableError()) {
                listOf<Action>(
                    OnoCommands.DelayBackgroundVoidTransactionByClientID(
                        clientTransactionId = action.clientTransactionId,
                        voidBody = action.voidBody,
                        attempt = action.attempt,
                    )
                )
            } else {
                listOf<Action>(
                    PersistenceCommands.RemoveDebugData(action.clientTransactionId)
                )
            }
        }
        return StateMachineResult(
            state = this,
            commands = commands,
        )
    }

    /**
     * The token is passed as it stands and may be null when no token has been fetched. The
     * callbacks travel inside the command, and the requestId is paired with the advanced counter.
     */
    private fun OnoStateData.lookupTransactionsByClientId(action: OnoActions.LookupTransactionByClientId): StateMachineResult<OnoStateData> {
        return StateMachineResult(
            state = updateRequestId(this),
            commands = listOf<Action>(
                OnoCommands.LookupTransactionByClientId(
                    clientTransactionId = action.clientTransactionUUID,
                    onoAuthToken = merchantToken,
                    onComplete = action.onComplete,
                    onError = action.onError,
                    includeReceiptInfo = action.includeReceiptInfo,
                    requestId = getNextRequestId(this)
                )
            )
        )
    }

    /**
     * The secret is stored only while a merchant id is set. If the id was cleared first, for
     * example by ClearMerchant, the secret is discarded and the service is reported as not ready.
     */
    private fun OnoStateData.onoAuthenticationSuccessful(action: OnoActions.FetchedMerchantSecret): StateMachineResult<OnoStateData> {
        val id = merchantId
        return if (id != null) {
            // Both outcomes reset isFetchingToken, which lets getServiceStatus request a fresh
            // fetch later.
            StateMachineResult(
                state = copy(merchantToken = action.secret, isFetchingToken = false),
                commands = listOf(
                    OnoCommands.UpdateMerchantSecret(action.secret),
                    OnoCommands.ServiceReady(id),
                )
            )
        } else {
            StateMachineResult(
                state = copy(merchantToken = null, isFetchingToken = false),
                commands = listOf(
                    OnoCommands.ServiceNotReady(Http.NoMerchantId())
                )
            )
        }
    }

    /**
     * Drops any token and ends the fetching state, so the next GetServiceStatus will start a new
     * fetch.
     */
    private fun OnoStateData.onoAuthenticationFailed(action: OnoActions.FetchOnoAuthenticationTokenFailed): StateMachineResult<OnoStateData> {
        return StateMachineResult(
            state = copy(merchantToken = null, isFetchingToken = false),
            commands = listOf(
                OnoCommands.ServiceNotReady(action.errorDetails)
            )
        )
    }

    /**
     * Checks are made in order: no merchant, then no token, then ready. A status query is
     * therefore also what starts a token fetch when none is held.
     */
    private fun OnoStateData.getServiceStatus(): StateMachineResult<OnoStateData> {
        return when {
            merchantId == null -> {
                StateMachineResult(
                    state = this,
                    commands = listOf(
                        OnoCommands.ServiceNotReady(Http.NoMerchantId()),
                    )
                )
            }
            merchantToken == null -> {
                // While a fetch is running, the answer is Unauthorized rather than a second fetch,
                // so repeated queries do not pile up requests.
                if (isFetchingToken) {
                    StateMachineResult(
                        state = this,
                        commands = listOf(
                            OnoCommands.ServiceNotReady(Http.Unauthorized())
                        )
                    )
                } else {
                    // merchantId is smart-cast to non-null because the first when case already
                    // returned for null. This is the only place in this object that sets
                    // isFetchingToken to true.
                    StateMachineResult(
                        state = copy(isFetchingToken = true),
                        commands = listOf(
                            CoreActions.FetchOnoAuthenticationToken(merchantId),
                        )
                    )
                }
            }
            else -> {
                // Both merchantId and merchantToken are set, so the service is reported ready for
                // this merchant.
                StateMachineResult(
                    state = this,
                    commands = listOf(
                        OnoCommands.ServiceReady(merchantId),
                    )
                )
            }
        }
    }

    /**
     * Appends ClearMerchantToken(removeCachedToken = true) after the given actions for
     * Http.Unauthorized. consumeAction then clears the token in state and issues
     * ClearCachedTransactionToken for the current merchant.
     */
    private fun apiFailedActions(
        errorDetails: ErrorDetails,
        actions: List<Action>
    ) = when (errorDetails) {
        is Http.Unauthorized -> {
            actions + OnoActions.ClearMerchantToken(removeCachedToken = true)
        }
        else -> {
            actions
        }
    }

    /**
     * Only the counter of API calls made before a base URL was configured changes. No command is
     * produced.
     */
    private fun nullApiInterface(stateData: OnoStateData) =
        StateMachineResult(
            state = stateData.copy(unhandledApiTriesBeforeBaseUrlConfig = stateData.unhandledApiTriesBeforeBaseUrlConfig + 1)
        )

    /**
     * RKI retries are capped at a fixed 5 attempts rather than the network schedule, and they
     * reuse the original requestID. Attempt 4 retries as 5, and attempt 5 fails.
     */
    private fun OnoStateData.rkiRequestFailed(action: OnoActions.RkiServerRequestFailed): StateMachineResult<OnoStateData> {
        val nextActions: List<Action>
        when {
            action.hasRetryableError() && action.attempt < 5 -> nextActions = listOf(
                OnoCommands.RetryRkiServerRequest(
                    terminal = action.terminal,
                    rkiRequestData = action.rkiRequestMap,
                    requestID = action.requestID,
                    attempt = action.attempt + 1
                )
            )
            else -> {
                // Failures are logged under the RKI component before RkiFailed is emitted, and the
                // log shows only the user description.
                Logger.d(tag(), "RKI Failed. ${action.errorDetails.userDescription}", null, Logger.Component.RKI_COMPONENT)
                nextActions = listOf(TerminalActions.RkiFailed(action.errorDetails))
            }
        }
        // As on the other failure paths, an Unauthorized error also clears the merchant token
        // after the retry or failure action.
        return StateMachineResult(
            state = this,
            commands = apiFailedActions(action.errorDetails, nextActions)
        )
    }

    /**
     * Forwards the server's response data with its terminal to the terminal module unchanged.
     */
    private fun OnoStateData.processRkiServerResponse(action: OnoActions.RkiServerResponse): StateMachineResult<OnoStateData> {
        return StateMachineResult(
            state = this,
            commands = listOf(
                TerminalActions.RkiServerResponse(
                    terminal = action.terminal,
                    rkiResponseData = action.rkiResponseData
                )
            )
        )
    }

    /**
     * toMutableMap makes a new map, so adding the terminal model and serial leaves the action's
     * map as it was. The result is wrapped back into a SensitiveMap for the command.
     */
    private fun OnoStateData.getKeysFromRkiServer(action: TerminalCommands.ProcessRkiServerRequest): StateMachineResult<OnoStateData> {
        val modelInfo = action.rkiRequestData.valueMap.toMutableMap().apply {
            put("terminalModel", action.terminal.getFQModel())
            put("terminalSerialNo", action.terminal.getFQSerialNumber())
        }
        val nextActions = if (merchantId == null) {
            listOf<Action>(
                TerminalActions.RkiFailed(Http.NoMerchantId())
            )
        } else {
            // The state is returned unchanged below, so this branch takes getNextRequestId without
            // advancing currentRequestID.
            listOf<Action>(
                OnoCommands.ProcessRkiServerRequest(
                    terminal = action.terminal,
                    rkiRequestData = SensitiveMap(modelInfo),
                    requestID = getNextRequestId(this)
                )
            )
        }
        return StateMachineResult(
            state = this,
            commands = nextActions
        )
    }

    /**
     * Hands the transaction and attempt to a command without touching state.
     */
    private fun OnoStateData.backgroundVoidTransaction(action: TransactionCommands.BackgroundVoidTransaction) =
        StateMachineResult(
            state = this,
            commands = listOf<Action>(
                OnoCommands.BackgroundVoidTransaction(action.transaction, action.attempt)
            )
        )

    /**
     * Unlike the by-client-id void, success and non-retryable failure both produce no commands.
     * Only a retryable error schedules a delayed void, with the same attempt number.
     */
    private fun OnoStateData.backgroundVoidResult(action: OnoActions.BackgroundVoidResult): StateMachineResult<OnoStateData> {
        val nextActions = when {
            action.httpStatusCode == 200 -> {
                listOf<Action>()
            }
            action.voidRetryableError() -> {
                listOf<Action>(
                    OnoCommands.DelayBackgroundVoidTransaction(action.transaction, action.attempt)
                )
            }
            else -> {
                listOf<Action>()
            }
        }
        return StateMachineResult(
            state = this,
            commands = nextActions
        )
    }

    /**
     * A failure for a signature that is not busy is dropped. A retryable failure with attempts
     * left emits nothing and keeps the marker, leaving the resend to
     * signatureSubmissionTimeoutReached.
     */
    private fun OnoStateData.signatureSubmissionFailed(action: OnoActions.SubmitSignatureFailed) =
        if (busySubmittingSignatureForTransactionId == action.transactionId) {
            when {
                action.hasRetryableError() &&
                        action.signatureBody.attempt < networkPostRetrySchedule.size -> {
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>()
                    )
                }
                else -> {
                    // The schedule is used up or the error is not retryable, so the marker is
                    // cleared. canRetry reports whether the last error was retryable, and
                    // Unauthorized also clears the token.
                    StateMachineResult(
                        state = copy(busySubmittingSignatureForTransactionId = null),
                        commands = apiFailedActions(action.errorDetails, listOf(
                            TransactionActions.SignatureSubmissionFailed(
                                errorDetails = action.errorDetails,
                                canRetry = action.hasRetryableError()
                            )
                        ))
                    )
                }
            }
        } else {
            StateMachineResult(
                state = this,
                commands = listOf()
            )
        }

    /**
     * Resends only while the signature is still busy and attempts remain. Attempt 2 becomes
     * attempt 3 with a timeout of 30.
     */
    private fun OnoStateData.signatureSubmissionTimeoutReached(
        action: OnoActions.SignatureSubmissionTimeoutReached
    ) =
        if (busySubmittingSignatureForTransactionId == action.transactionId &&
            action.signatureBody.attempt < networkPostRetrySchedule.size
        ) {
            StateMachineResult(
                state = updateRequestId(this),
                commands = listOf<Action>(
                    OnoCommands.SubmitSignature(
                        transactionId = action.transactionId,
                        signatureBody = action.signatureBody.copy(attempt = action.signatureBody.attempt + 1),
                        timeoutSeconds = getSubmissionRetryTimeout(this, action.signatureBody.attempt + 1),
                        requestID = getNextRequestId(this)
                    )
                )
            )
        } else {
            StateMachineResult(
                state = this,
                commands = listOf()
            )
        }

    /**
     * Only the busy transaction's success is reported. Clearing the marker makes later failures or
     * timeouts for it no-ops.
     */
    private fun OnoStateData.signatureSubmittedSuccessfully(action: OnoActions.SignatureSubmittedSuccessfully) =
        if (busySubmittingSignatureForTransactionId == action.transactionId) {
            StateMachineResult(
                state = copy(busySubmittingSignatureForTransactionId = null),
                commands = listOf(TransactionActions.SignatureSubmitted())
            )
        } else {
            StateMachineResult(
                state = this,
                commands = listOf()
            )
        }

    /**
     * Reads the counter without changing it. Callers pair it with updateRequestId on the same
     * pre-update state, so both yield currentRequestID + 1.
     */
    private fun getNextRequestId(currentState: OnoStateData): Int =
        currentState.currentRequestID + 1

    /**
     * Returns a copy whose counter is one higher. The caller must return this copy as the new
     * state, or the id is reused.
     */
    private fun updateRequestId(stateData: OnoStateData): OnoStateData {
        val requestId = stateData.currentRequestID + 1
        return stateData.copy(currentRequestID = requestId)
    }

    /**
     * The result is the timeout for an attempt index, and attempts past the end use the last
     * entry. With 2, 5, 10, 30, attempt 1 gives 5 and attempt 7 gives 30. A negative attempt or an
     * empty schedule would throw.
     */
    private fun getSubmissionRetryTimeout(
        state: OnoStateData,
        attempt: Int
    ): Int {
        return if (attempt < state.networkPostRetrySchedule.size) {
            state.networkPostRetrySchedule[attempt]
        } else {
            state.networkPostRetrySchedule.last()
        }
    }

    /**
     * Authentication-type errors, meaning Unauthorized, NotWhitelisted and Forbidden, stop the
     * lookup. They are re-dispatched as OnoActions.AuthorizationFailed with the status code, which
     * consumeAction forwards to the transaction module.
     */
    private fun OnoStateData.getLastResponseByClientTransactionId(action: OnoActions.GetLastResponseByClientId) =
        when (action.errorDetails) {
            is Http.Unauthorized, is Http.NotWhitelisted, is Http.Forbidden -> {
                StateMachineResult(
                    state = this,
                    commands = listOf(
                        OnoActions.AuthorizationFailed(
                            httpStatusCode = (action.errorDetails as Http).statusCode,
                            errorDetails = action.errorDetails,
                            maybeOnoTransactionId = action.maybeOnoTransactionId,
                            clientTransactionId = action.clientTransactionId
                        )
                    )
                )
            }
            else -> {
                // Any other error starts a lookup. The error is kept as authorizationError so
                // getLastResponseFailedAfterPending can report it later, and the client id is
                // marked busy. The timeout comes from the schedule at this attempt.
                StateMachineResult(
                    state = updateRequestId(copy(
                        authorizationError = action.errorDetails,
                        busyAuthorizingClientId = action.clientTransactionId
                    )),
                    commands = listOf(
                        OnoCommands.GetLastResponseByClientId(
                            clientTransactionId = action.clientTransactionId,
                            attempt = action.attempt,
                            requestID = getNextRequestId(this),
                            includeReceiptInfo = action.includeReceiptInfo,
                            timeoutSeconds = getSubmissionRetryTimeout(this, action.attempt)
                        )
                    )
                )
            }
        }

    /**
     * Always ends authorization tracking. The error saved by an earlier lookup takes priority over
     * the one on this action, and no Ono or client transaction id is attached.
     */
    private fun OnoStateData.getLastResponseFailedAfterPending(action: OnoActions.GetLastResponseByClientIdFailedAfterPending) =
        StateMachineResult(
            state = copy(authorizationError = null, busyAuthorizingClientId = null),
            commands = listOf(
                OnoActions.AuthorizationFailed(
                    httpStatusCode = action.httpStatusCode,
                    errorDetails = authorizationError ?: action.errorDetails,
                    maybeOnoTransactionId = null
                )
            ),
        )

    /**
     * Uses its own retryAttempts counter, not the action's attempt. The first four failures for
     * the busy client, from 0 up to the schedule size, only increment it. The fifth reaches the
     * decision below, which resets it to 0.
     */
    private fun OnoStateData.getLastResponseFailed(action: OnoActions.GetLastResponseByClientIdFailed): StateMachineResult<OnoStateData> {
        return if (busyAuthorizingClientId == action.clientTransactionID) {
            // No command is emitted while counting, so a further lookup depends on another
            // ScheduledLookupTimeoutReached arriving.
            if (retryAttempts < networkPostRetrySchedule.size) {
                StateMachineResult(
                    state = this.copy(retryAttempts = retryAttempts + 1),
                )
            } else {
                // A retryable error ends tracking and asks the user to retry or void. The pending
                // authorization is not voided automatically.
                if (action.hasRetryableError()) {
                    StateMachineResult(
                        state = this.copy(
                            authorizationError = null,
                            busyAuthorizingClientId = null,
                            retryAttempts = 0
                        ),
                        commands = listOf<Action>(
                            TransactionActions.AskUserForRetryOrVoid("Retry or Quit transaction authorization")
                        )
                    )
                } else {
                    // A non-retryable error voids and reports ConnectionTimeout rather than the
                    // action's own error. An Unauthorized action error still appends the token
                    // clear.
                    StateMachineResult(
                        state = copy(
                            authorizationError = null,
                            busyAuthorizingClientId = null,
                            retryAttempts = 0
                        ),
                        commands = apiFailedActions(action.errorDetails, listOf(
                            TransactionActions.VoidTransaction(),
                            TransactionActions.AuthorizationFailed(
                                errorDetails = Http.ConnectionTimeout(null, null)
                            )
                        ))
                    )
                }
            }
        } else {
            StateMachineResult(this)
        }
    }

    /**
     * A pending result is polled again up to attempt 5, while a result without a client id cannot
     * be polled. Any other charge result ends the authorization and is forwarded as is.
     */
    private fun OnoStateData.authorizationResponse(action: OnoActions.AuthorizationResponse): StateMachineResult<OnoStateData> =
        when (action.onoTransactionResult.chargeResult) {
            ChargeResult.CHARGE_PENDING.value -> {
                if (
                    action.attempt < 5 &&
                    action.onoTransactionResult.clientTransactionId != null
                ) {
                    // The poll carries getNextRequestId(this) but the state is returned unchanged,
                    // so currentRequestID is not advanced. busyAuthorizingClientId stays set while
                    // polling.
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(
                            OnoCommands.GetLastResponseByClientIdAfterPending(
                                action.onoTransactionResult.clientTransactionId,
                                action.attempt + 1,
                                getNextRequestId(this),
                                action.receiptInfo
                            ),
                        )
                    )
                } else {
                    // When polling is exhausted, for example at attempt 5, the transaction is
                    // voided and reported as stuck. copy() with no arguments keeps every field,
                    // including the busy client id.
                    StateMachineResult(
                        state = this.copy(),
                        commands = listOf<Action>(
                            TransactionActions.VoidTransaction(),
                            TransactionActions.AuthorizationFailed(
                                errorDetails = TransactionErrorDetails.TransactionStuckInPendingState(),
                                maybeOnoTransactionId = action.onoTransactionResult.switchTransactionId,
                                clientTransactionId = action.onoTransactionResult.clientTransactionId
                            )
                        )
                    )
                }
            }
            else -> {
                // The busy marker is cleared, so later lookup failures for this client are
                // ignored.
                StateMachineResult(
                    state = this.copy(busyAuthorizingClientId = null),
                    commands = listOf<Action>(TransactionActions.AuthorizationResponse(action.onoTransactionResult))
                )
            }
        }

    /**
     * Mirrors authorizationResponse for refunds. The one difference is that a refund stuck in
     * pending is reported as failed without a VoidTransaction.
     */
    private fun OnoStateData.refundResponse(action: OnoActions.RefundResponse): StateMachineResult<OnoStateData> =
        when (action.onoTransactionResult.chargeResult) {
            ChargeResult.CHARGE_PENDING.value -> {
                if (
                    action.attempt < 5 &&
                    action.onoTransactionResult.clientTransactionId != null
                ) {
                    StateMachineResult(
                        state = this,
                        commands = listOf<Action>(
                            OnoCommands.GetLastResponseByClientIdAfterPending(
                                action.onoTransactionResult.clientTransactionId,
                                action.attempt + 1,
                                getNextRequestId(this),
                                action.receiptInfo
                            ),
                        )
                    )
                } else {
                    // Only AuthorizationFailed is emitted here. The busy client id is kept because
                    // copy() changes nothing.
                    StateMachineResult(
                        state = this.copy(),
                        commands = listOf<Action>(
                            TransactionActions.AuthorizationFailed(
                                errorDetails = TransactionErrorDetails.TransactionStuckInPendingState(),
                                maybeOnoTransactionId = action.onoTransactionResult.switchTransactionId,
                                clientTransactionId = action.onoTransactionResult.clientTransactionId
                            )
                        )
                    )
                }
            }
            else -> {
                // Refund results are forwarded as TransactionActions.AuthorizationResponse too,
                // and the busy marker is cleared.
                StateMachineResult(
                    state = this.copy(busyAuthorizingClientId = null),
                    commands = listOf<Action>(TransactionActions.AuthorizationResponse(action.onoTransactionResult))
                )
            }
        }

    // Retrying is allowed for five minutes after authorization started.
    private fun timeLimitReached(state: OnoStateData): Boolean =
        state.startedAuthorizingAtTimeMillis?.let {
            // With no recorded start time the elvis yields true. The limit then counts as reached,
            // and the FinalizationFailed branch reports the failure instead of asking the user.
            val currentMillis = Logger.currentTimeMillis
            // RETRY_TIME_LIMIT_MILLIS is five minutes in milliseconds. A start of 1,000,000 gives a
            // limit of 1,300,000, and the limit counts as reached at exactly that value.
            val retryTimeLimitMillis = it + OnoMagicValues.RETRY_TIME_LIMIT_MILLIS
            currentMillis >= retryTimeLimitMillis
        } ?: true

    /**
     * Login data is used only when the result has both a merchant and a token and the state lacks
     * one of them. A state that already holds both ignores the login.
     */
    private fun OnoStateData.deviceLoginResponse(action: OnoActions.DeviceLoginResponse): StateMachineResult<OnoStateData> =
        action.onoLoginDeviceResult.let {
            if (it.merchant != null &&
                it.transactionToken != null &&
                (merchantId == null || merchantToken == null)
            ) {
                // IdentifyMerchant sets the id and requests a token fetch of its own.
                // FetchedMerchantSecret follows it in the list, so the secret is stored once the
                // id is in place.
                StateMachineResult(
                    state = this,
                    commands = listOf<Action>(
                        OnoActions.IdentifyMerchant(it.merchant.merchantId),
                        OnoActions.FetchedMerchantSecret(SensitiveString(it.transactionToken)),
                    )
                )
            } else {
                StateMachineResult(this)
            }
        }
}
