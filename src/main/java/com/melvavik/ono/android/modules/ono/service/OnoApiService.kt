/*
 * Turns each request of the SDK's payment-service protocol into an HTTP call on an
 * OnoApiInterface, and turns each outcome into an Action passed to the dispatch function. Only the
 * by-client-id lookup answers through callbacks instead. Each request method goes through
 * withApiInterface. If no interface exists yet, a method-specific failure Action is dispatched.
 * Otherwise call runs the request with one handler for a status code and body and one for an
 * ApiError. The shared apiFactory holds the merchant id, auth token and correlation id that the
 * setters update. baseURLUpdated must run before any request, or every request ends in its
 * null-interface outcome. Timeouts and retry delays go through OnoSDK.timerFactory in
 * milliseconds.
 */
package com.melvavik.ono.android.modules.ono.service

import com.melvavik.ono.android.api.BaseApiFactory
import com.melvavik.ono.android.api.OnoApiInterface
import com.melvavik.ono.android.api.model.ApiError
import com.melvavik.ono.android.utils.call
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.dispatchOnMain
import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.api.bodies.TerminalUpdatesBody
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.ono.OnoCommands
import com.melvavik.ono.common.modules.ono.service.OnoApiServiceProtocol
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.OnoSdkUtils

/**
 * Every result leaves through the dispatch function handed to the protocol base class, so this
 * class keeps no transaction state of its own, only the factory and the current interface.
 */
internal class OnoApiService(dispatch: (Action) -> Unit) : OnoApiServiceProtocol(dispatch) {
  /**
   * Used both as the factory's tag and as the prefix of tag(requestID), so log lines from the
   * factory and from single requests share one prefix.
   */
  private val baseTag: String = "OnoSDK> OnoApiService>"

  /**
   * For requestID 7 this gives "OnoSDK> OnoApiService> 7>".
   */
  override fun tag(requestID: Int): String {
    return "$baseTag $requestID>"
  }

  /**
   * One factory serves every request, so merchant id, token and correlation id set here hold for
   * every interface it later creates; its clazz also supplies the "OnoApiInterface" name in
   * NullApiInterface errors.
   */
  internal val apiFactory: BaseApiFactory<OnoApiInterface> = BaseApiFactory(
    OnoApiInterface::class.java,
    baseTag
  )

  /**
   * Passing null sets the factory's correlation id to null.
   */
  override fun updateClientTransactionId(clientTransactionId: String?) {
    apiFactory.correlationID = clientTransactionId
  }

  /**
   * Stays null until baseURLUpdated succeeds; withApiInterface reads it once per request.
   */
  private var apiInterface: OnoApiInterface? = null

  /**
   * Creates a new OnoApiInterface for the given base URL.
   */
  @Throws(IllegalArgumentException::class)
  override fun baseURLUpdated(baseUrl: String) {
    // If createApi throws, the assignment never happens and the previous interface, or null, stays
    // in place.
    apiInterface = apiFactory.createApi(baseUrl)
  }

  /**
   * Updates the API factory with the given merchant identifier.
   */
  override fun merchantIdentityUpdated(id: String) {
    apiFactory.onoMerchantId = id
  }

  /**
   * Updates the OnoAuthentication token on the API factory.
   */
  override fun merchantSecretUpdated(secret: SensitiveString) {
    apiFactory.onoAuthentication = secret
  }

  override fun clearMerchant() {
    apiFactory.clearOnoMerchant()
  }

  override fun clearMerchantSecret() {
    apiFactory.clearOnoAuthToken()
  }

  /**
   * Connection, Timeout and IOError each map to their own Http kind; every other ApiError becomes
   * otherNetworkError. The code and message are carried over unchanged in each case.
   */
  internal fun getErrorDetails(apiError: ApiError): ErrorDetails {
    return when (apiError) {
      is ApiError.Connection -> Http.NoConnection(apiError.code, apiError.message)
      is ApiError.Timeout -> Http.ConnectionTimeout(apiError.code, apiError.message)
      is ApiError.IOError -> Http.IOError(apiError.code, apiError.message)
      else -> Http.otherNetworkError(apiError.code, apiError.message)
    }
  }

  override fun lookupTransactionByClientId(
    clientTransactionId: String,
    onoAuthToken: SensitiveString?,
    onComplete: (result: OnoTransactionLookupResult) -> Unit,
    onError: (errorDetails: ErrorDetails) -> Unit,
    includeReceiptInfo: Boolean,
    requestID: Int
  ) {
    // Unlike the other requests, this one reports through onComplete and onError, and every
    // outcome, including a missing interface, is posted with dispatchOnMain.
    withApiInterface(
      {
        dispatchOnMain {
          onError(Unclassified.NullApiInterface(apiFactory.clazz.simpleName))
        }
      }
    ) { api ->
      // Prefer the token already set on the factory, fall back to the given one
      (apiFactory.onoAuthentication ?: onoAuthToken)?.let { apiFactory.onoAuthentication = it }
      // The client transaction id fills both of the first two parameters of the lookup.
      call(
        api.getLastTransactionResponseByClientTransactionId(
          clientTransactionId,
          clientTransactionId,
          includeReceiptInfo = includeReceiptInfo
        ),
        { _, data ->
          dispatchOnMain {
            // The conversion can throw an ErrorDetails, so a body that cannot be turned into a
            // result reaches onError instead of escaping the main-thread block.
            try {
              val result = data.toOnoTransactionResult(clientTransactionId)
              onComplete(
                OnoTransactionLookupResult.fromOnoTransactionResult(
                  clientTransactionId,
                  result
                )
              )
            } catch (error: ErrorDetails) {
              onError(error)
            }
          }
        },
        { error ->
          dispatchOnMain { onError(getErrorDetails(error)) }
        }
      )
    }
  }

  override fun authorizeTransaction(
    chargeTransactionBody: OnoChargeTransactionBody,
    bin: String?,
    requestID: Int,
    includeReceiptInfo: Boolean
  ) {
    // A missing interface ends as AuthorizationFailed with no status code, and no request or
    // timeline task starts.
    withApiInterface(
      TransactionActions.AuthorizationFailed(
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      val request = api.postChargeTransaction(
        chargeTransactionBody.clientTransactionId,
        chargeTransactionBody,
        bin,
        includeReceiptInfo
      )
      // Begun just before the request; both handlers dispatch TaskEnded before anything else, so
      // the timeline task is closed on success and on failure alike.
      dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.AUTHORIZATION_REQUEST))
      call(
        request,
        { statusCode, data ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.AUTHORIZATION_REQUEST))
          // Attempt 0 marks the direct authorization; the later lookups pass their own attempt
          // number into the same Action.
          dispatch(
            OnoActions.AuthorizationResponse(
              data.toOnoTransactionResult(chargeTransactionBody.clientTransactionId),
              0,
              includeReceiptInfo,
              statusCode
            )
          )
        },
        { error ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.AUTHORIZATION_REQUEST))
          // A failed authorization is not reported as failed here. It becomes a lookup by client
          // id that carries the error details, and carries the server's transactionId when the
          // error map has one. The same key is passed to call as removeFromErrorMap.
          dispatch(
            OnoActions.GetLastResponseByClientId(
              chargeTransactionBody.clientTransactionId,
              errorDetails = getErrorDetails(error),
              includeReceiptInfo = includeReceiptInfo,
              maybeOnoTransactionId = error.errorMap?.get("transactionId")
            )
          )
        },
        removeFromErrorMap = listOf("transactionId")
      )
    }
  }

  override fun refundTransaction(
    chargeTransactionBody: OnoChargeTransactionBody,
    bin: String?,
    requestID: Int,
    includeReceiptInfo: Boolean
  ) {
    // A refund reuses the authorization Actions for a missing interface, success and failure, so
    // its outcomes go through the same handling as a charge, but no timeline task is recorded.
    withApiInterface(
      TransactionActions.AuthorizationFailed(
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      call(
        api.postRefundTransaction(
          chargeTransactionBody.clientTransactionId,
          chargeTransactionBody,
          bin,
          includeReceiptInfo
        ),
        { statusCode, data ->
          dispatch(
            OnoActions.AuthorizationResponse(
              data.toOnoTransactionResult(chargeTransactionBody.clientTransactionId),
              0,
              includeReceiptInfo,
              statusCode
            )
          )
        },
        { error ->
          dispatch(
            OnoActions.GetLastResponseByClientId(
              chargeTransactionBody.clientTransactionId,
              errorDetails = getErrorDetails(error),
              includeReceiptInfo = includeReceiptInfo,
              maybeOnoTransactionId = error.errorMap?.get("transactionId")
            )
          )
        },
        removeFromErrorMap = listOf("transactionId")
      )
    }
  }

  override fun submitTransactionSignature(
    transactionId: String,
    signatureBody: OnoSignatureBody,
    timeoutSeconds: Int,
    requestID: Int
  ) {
    // A missing interface dispatches SubmitSignatureFailed with a null status code, and neither
    // the timeline task nor the timer starts.
    withApiInterface(
      OnoActions.SubmitSignatureFailed(
        transactionId,
        signatureBody,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))
      // The returned timer is discarded and neither callback stops it. SignatureSubmissionTimeoutReached is
      // therefore dispatched after timeoutSeconds even when the request has already finished. Int
      // times Long gives a Long, so 30 s becomes 30000 ms with no Int overflow.
      OnoSDK.timerFactory().startTimer(timeoutSeconds * 1000L) {
        dispatch(OnoActions.SignatureSubmissionTimeoutReached(transactionId, signatureBody))
      }
      // The request carries the body's client transaction id together with the separate
      // transactionId argument.
      val request = api.chargeSignature(
        signatureBody.clientTransactionId,
        transactionId,
        signatureBody
      )
      call(
        request,
        { _, _ ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))
          dispatch(OnoActions.SignatureSubmittedSuccessfully(transactionId))
        },
        { error ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))
          // The failure carries the body back with the error and its HTTP code, so whatever
          // handles it has what it needs to submit again.
          dispatch(
            OnoActions.SubmitSignatureFailed(
              transactionId,
              signatureBody,
              getErrorDetails(error),
              error.code
            )
          )
        }
      )
    }
  }

  override fun deviceLogin(deviceLoginBody: OnoLoginBody) {
    // If no interface exists, the same DeviceLogin Action is dispatched again with the same body.
    withApiInterface(
      OnoActions.DeviceLogin(deviceLoginBody)
    ) { api ->
      call(
        api.deviceLogin(deviceLoginBody),
        { code, data -> dispatch(OnoActions.DeviceLoginResponse(data.toOnoDeviceLoginResult(), code)) },
        { dispatch(OnoActions.FetchOnoAuthenticationTokenFailed("", Http.Unauthorized())) }
      )
    }
  }

  /**
   * This function confirms or rejects the given transaction based on the given
   * finalize state
   */
  override fun finalizeTransaction(
    transactionId: String,
    transactionState: TransactionState,
    finalizeState: FinalizeState,
    finalizationBody: OnoFinalizationBody,
    timeoutSeconds: Int,
    requestID: Int
  ) {
    // A missing interface dispatches FinalizationFailed with a null code, and neither the timer
    // nor the timeline task starts.
    withApiInterface(
      OnoActions.FinalizationFailed(
        transactionId,
        finalizeState,
        finalizationBody,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FINALIZING_REQUEST))
      // As with the signature timer, FinalizationTimeoutReached fires after timeoutSeconds whether or
      // not the confirm or reject call has already answered.
      OnoSDK.timerFactory().startTimer(timeoutSeconds * 1000L) {
        dispatch(
          OnoActions.FinalizationTimeoutReached(
            transactionId,
            transactionState,
            finalizeState,
            finalizationBody
          )
        )
      }
      // Only CONFIRM selects confirmTransaction; every other FinalizeState value sends the reject
      // request with the same body.
      val finalizeTransaction = if (finalizeState == FinalizeState.CONFIRM) {
        api.confirmTransaction(
          finalizationBody.clientTransactionId,
          transactionId,
          finalizationBody
        )
      } else api.rejectTransaction(
        finalizationBody.clientTransactionId,
        transactionId,
        finalizationBody
      )

      call(
        finalizeTransaction,
        { _, _ ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FINALIZING_REQUEST))
          // The response body is ignored; the reported state is the transactionState passed in by
          // the caller.
          dispatch(
            OnoActions.FinalizationResponse(
              transactionState,
              null,
              transactionId
            )
          )
        },
        { error ->
          dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FINALIZING_REQUEST))
          dispatch(
            OnoActions.FinalizationFailed(
              transactionId,
              finalizeState,
              finalizationBody,
              getErrorDetails(error),
              error.code
            )
          )
        }
      )
    }
  }

  /**
   * Update checks have no timer or timeline task; failures carry mapped details and the HTTP code.
   */
  override fun checkForUpdates(terminal: Terminal, requestID: Int) {
    withApiInterface(
      OnoActions.CheckForUpdatesFailed(
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      call(
        api.fetchUpdateInfo(TerminalUpdatesBody(terminal)),
        { _, data ->
          dispatch(
            TerminalActions.UpdatesAvailable(data.updatesAvailable ?: emptyList())
          )
        },
        { error ->
          dispatch(OnoActions.CheckForUpdatesFailed(getErrorDetails(error), error.code))
        }
      )
    }
  }

  // Background
  override fun silentVoidTransactionByClientId(
    clientTransactionId: String,
    voidBody: OnoRejectByClientIdBody,
    attempt: Int
  ) {
    // All three outcomes use BackgroundVoidByClientIdResult. A missing interface gives a null
    // status code and NullApiInterface, success gives only the code, failure gives code and
    // details, and the receiver tells them apart by these fields.
    withApiInterface(
      OnoActions.BackgroundVoidByClientIdResult(
        clientTransactionId,
        voidBody,
        attempt,
        null,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName)
      )
    ) { api ->
      call(
        api.voidTransactionWithClientId(
          clientTransactionId,
          clientTransactionId,
          voidBody
        ),
        { statusCode, _ ->
          dispatch(
            OnoActions.BackgroundVoidByClientIdResult(
              clientTransactionId,
              voidBody,
              attempt,
              statusCode
            )
          )
        },
        { error ->
          dispatch(
            OnoActions.BackgroundVoidByClientIdResult(
              clientTransactionId,
              voidBody,
              attempt,
              error.code,
              getErrorDetails(error)
            )
          )
        }
      )
    }
  }

  override fun silentVoidTransaction(transaction: Transaction, attempt: Int) {
    withApiInterface(
      OnoActions.BackgroundVoidResult(
        transaction,
        attempt,
        null,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName)
      )
    ) { api ->
      transaction.switchTransactionId?.let { switchTransactionId ->
        call(
          api.voidTransaction(
            transaction.clientTransactionId, switchTransactionId,
            OnoFinalizationBody(
              transaction.clientTransactionId,
              switchTransactionId,
              transaction.sdkTransactionId,
              null,
              attempt
            )
          ),
          { statusCode, _ ->
            dispatch(OnoActions.BackgroundVoidResult(transaction, attempt, statusCode))
          },
          { error ->
            dispatch(
              OnoActions.BackgroundVoidResult(transaction, attempt, error.code, getErrorDetails(error))
            )
          }
        )
      } ?: run {
        // Reached when switchTransactionId is null; the void then addresses the transaction by its
        // client id, with a reject body built from the transaction.
        call(
          api.voidTransactionWithClientId(
            transaction.clientTransactionId, transaction.clientTransactionId,
            OnoRejectByClientIdBody(transaction as ATransaction)
          ),
          { statusCode, _ ->
            dispatch(OnoActions.BackgroundVoidResult(transaction, attempt, statusCode))
          },
          { error ->
            dispatch(
              OnoActions.BackgroundVoidResult(transaction, attempt, error.code, getErrorDetails(error))
            )
          }
        )
      }
    }
  }

  override fun postRkiRequest(
    terminal: Terminal,
    rkiRequestMap: SensitiveMap,
    requestID: Int,
    attempt: Int
  ) {
    // A missing interface reports RkiServerRequestFailed with the same requestID and attempt, so
    // the retry path can treat it like a network failure.
    withApiInterface(
      OnoActions.RkiServerRequestFailed(
        terminal,
        rkiRequestMap,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        requestID,
        attempt,
        null
      )
    ) { api ->
      call(
        api.postRkiRequest(
          terminal.manufacturer.name.lowercase(), rkiRequestMap
        ),
        { statusCode, data ->
          dispatch(OnoActions.RkiServerResponse(terminal, data, requestID, statusCode))
        },
        { error ->
          dispatch(
            OnoActions.RkiServerRequestFailed(
              terminal,
              rkiRequestMap,
              getErrorDetails(error),
              requestID,
              attempt,
              error.code
            )
          )
        }
      )
    }
  }

  override fun retryRkiServerRequest(
    terminal: Terminal,
    rkiRequestMap: SensitiveMap,
    requestID: Int,
    attempt: Int
  ) {
    // The delay grows with the attempt: attempt 3 waits 3000 ms before the request. The attempt is
    // passed on unchanged; whether and when to delay is left to maybeDelayed.
    maybeDelayed(
      requestID,
      attempt * 1000L
    ) { postRkiRequest(terminal, rkiRequestMap, requestID, attempt) }
  }

  override fun delaySilentVoidCall(transaction: Transaction, attempt: Int) {
    // The wait is rejectAttemptDelayInSecond(attempt) seconds converted to milliseconds. The void
    // is then requested again as a command with attempt + 1, so each pass raises the count that
    // sets the next delay.
    OnoSDK.timerFactory().startTimer(OnoSdkUtils.rejectAttemptDelayInSecond(attempt) * 1000L) {
      dispatch(
        TransactionCommands.BackgroundVoidTransaction(transaction, attempt + 1)
      )
    }
  }

  override fun delaySilentVoidByClientIDCall(
    clientTransactionId: String,
    voidBody: OnoRejectByClientIdBody,
    attempt: Int
  ) {
    // Same schedule as delaySilentVoidCall, but for the by-client-id void, and its command again
    // carries attempt + 1.
    OnoSDK.timerFactory().startTimer(OnoSdkUtils.rejectAttemptDelayInSecond(attempt) * 1000L) {
      dispatch(
        OnoCommands.DelayBackgroundVoidTransactionByClientID(
          clientTransactionId,
          voidBody, attempt + 1
        )
      )
    }
  }

  override fun lookupTransactionAfterPending(
    clientTransactionId: String,
    attempt: Int,
    requestID: Int,
    includeReceiptInfo: Boolean
  ) {
    // The interface is checked before the wait and the captured instance is used after it, so a
    // base URL change during the wait does not affect this request.
    withApiInterface(
      OnoActions.GetLastResponseByClientIdFailedAfterPending(
        clientTransactionId,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null
      )
    ) { api ->
      OnoSDK.timerFactory().startTimer(attempt * 1000L) {
        call(
          api.getLastTransactionResponseByClientTransactionId(
            clientTransactionId,
            clientTransactionId,
            includeReceiptInfo = includeReceiptInfo
          ),
          { statusCode, data ->
            dispatch(
              OnoActions.AuthorizationResponse(
                data.toOnoTransactionResult(clientTransactionId),
                attempt,
                includeReceiptInfo,
                statusCode
              )
            )
          },
          { error ->
            dispatch(
              OnoActions.GetLastResponseByClientIdFailedAfterPending(
                clientTransactionId,
                getErrorDetails(error),
                error.code
              )
            )
          },
          removeFromErrorMap = listOf("transactionId")
        )
      }
    }
  }

  override fun retryTransactionAuthorization(
    clientTransactionId: String,
    attempt: Int,
    requestID: Int,
    includeReceiptInfo: Boolean,
    timeoutSeconds: Int
  ) {
    // A missing interface dispatches GetLastResponseByClientIdFailed with a null code and the
    // current attempt, and no timer starts.
    withApiInterface(
      OnoActions.GetLastResponseByClientIdFailed(
        clientTransactionId,
        Unclassified.NullApiInterface(apiFactory.clazz.simpleName),
        null,
        attempt
      )
    ) { api ->
      OnoSDK.timerFactory().startTimer(timeoutSeconds * 1000L) {
        dispatch(
          OnoActions.ScheduledLookupTimeoutReached(
            clientTransactionId,
            includeReceiptInfo,
            attempt
          )
        )
      }
      // The timeout timer started above runs alongside this call and is not stopped by either
      // callback. Both ScheduledLookupTimeoutReached and a response or failure can be
      // dispatched for the same attempt.
      call(
        api.getLastTransactionResponseByClientTransactionId(
          clientTransactionId,
          clientTransactionId,
          includeReceiptInfo = includeReceiptInfo
        ),
        { statusCode, data ->
          dispatch(
            OnoActions.AuthorizationResponse(
              data.toOnoTransactionResult(clientTransactionId),
              attempt,
              includeReceiptInfo,
              statusCode
            )
          )
        },
        { error ->
          dispatch(
            OnoActions.GetLastResponseByClientIdFailed(
              clientTransactionId,
              getErrorDetails(error),
              error.code,
              attempt
            )
          )
        },
        removeFromErrorMap = listOf("transactionId")
      )
    }
  }

  /**
   * Wraps a fixed Action in a lambda for the general overload; the default reports a generic
   * NullApiInterface naming this class.
   */
  fun withApiInterface(
    nullInterfaceAction: Action = OnoActions.NullApiInterface(OnoApiService::class),
    functionOfInterface: (OnoApiInterface) -> Unit
  ) {
    withApiInterface({ dispatch(nullInterfaceAction) }, functionOfInterface)
  }

  /**
   * The result of nullInterfaceFunction is discarded; the type parameter only lets lambdas of any
   * return type, such as a dispatchOnMain call, be passed.
   */
  fun <T> withApiInterface(
    nullInterfaceFunction: () -> T,
    functionOfInterface: (OnoApiInterface) -> Unit
  ) {
    // Copying the mutable field into a local lets the null check smart-cast, and the request uses
    // that one instance even if baseURLUpdated replaces the field meanwhile.
    val api = apiInterface
    if (api != null) {
      functionOfInterface(api)
    } else {
      nullInterfaceFunction()
    }
  }
}
