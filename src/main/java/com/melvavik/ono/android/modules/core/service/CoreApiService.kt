/*
 * Talks to the core backend through a Retrofit interface. It reports approved and failed
 * transactions, links the device to a business or terminal, reports RKI success, fetches feature
 * flags, submits analytics events, and gets a per-merchant authentication token that it caches in
 * secure shared preferences. Results are not returned to callers; every outcome goes back as an
 * Action through dispatch, and both success and failure paths log. The interface exists only after
 * baseURLUpdated has run; before that, calls made through withApiInterface dispatch a
 * null-interface action and send nothing. Authentication lives on the shared apiFactory and is set
 * by authenticationUpdated or fetchOnoAuthenticationToken. The transaction helpers read it to
 * choose between integration and client endpoints, so authentication must be set before a
 * transaction is reported.
 */
package com.melvavik.ono.android.modules.core.service

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.JsonParser
import com.melvavik.ono.android.R
import com.melvavik.ono.android.api.ApiBodyBuilder
import com.melvavik.ono.android.api.BaseApiFactory
import com.melvavik.ono.android.api.CoreApiInterface
import com.melvavik.ono.android.api.model.ApiError
import com.melvavik.ono.android.api.responses.ApiResponseDTO
import com.melvavik.ono.android.modules.preferences.SecureSharedPreferences
import com.melvavik.ono.android.utils.readRawResourceBytes
import com.melvavik.ono.android.utils.call
import com.melvavik.ono.common.api.bodies.TrackingEventBody
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.CoreActions
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.core.service.CoreApiServiceProtocol
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.persist.PersistenceActions
import com.melvavik.ono.common.modules.segment.ISegmentService
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The dispatch function goes to CoreApiServiceProtocol and is used for every result below. The
 * context may be null: then no extra certificates are loaded, no preferences exist, and each cache
 * helper logs and does nothing.
 */
internal class CoreApiService internal constructor(
    private val applicationContext: Context?,
    dispatch: (Action) -> Unit
) : CoreApiServiceProtocol(dispatch), ISegmentService {
    /**
     * Stays null until baseURLUpdated runs, and is replaced on every later base URL change. Every
     * request path checks it first.
     */
    private var apiInterface: CoreApiInterface? = null
    /**
     * Used as the log tag and also handed to BaseApiFactory.
     */
    val TAG = "OnoSDK> CoreApiService>"
    /**
     * Holds the bytes of two raw resources in a fixed order. With a null context the list is left
     * empty and the factory gets no additional certificates.
     */
    private val additionalCertificates = mutableListOf<ByteArray>().apply {
        if (applicationContext != null) {
            add(applicationContext.readRawResourceBytes(R.raw.isrgrootx1))
            add(applicationContext.readRawResourceBytes(R.raw.isrgrootx2))
        }
    }

    /**
     * Holds the state that several methods share: the correlation ID, the current merchant ID, and
     * the core user token or integration authentication that the transaction helpers test to pick
     * an endpoint.
     */
    private val apiFactory = BaseApiFactory(
        CoreApiInterface::class.java,
        TAG,
        additionalCertificates = additionalCertificates
    )
    /**
     * Used only by the DebuggingInfo overloads to turn mappedDebugData into a JSON tree. The
     * String overloads parse with JsonParser instead.
     */
    private val gson = ApiBodyBuilder.gson(false)
    /**
     * Puts every cached key in its own namespace inside the shared store. For example, merchant
     * "m42" is stored under "ono:m42".
     */
    private val CACHE_KEY_PREFIX = "ono:"
    /**
     * Evaluated once at construction. The default preferences are passed to
     * SecureSharedPreferences.migrate before the shared secure instance is requested, so that call
     * finishes before any cache read or write here.
     */
    private val sharedPreferences = applicationContext?.let {
        val preferences = PreferenceManager.getDefaultSharedPreferences(it)
        SecureSharedPreferences.migrate(it, preferences)
        SecureSharedPreferences.shared(it)
    }

    /**
     * Builds a fresh interface from the factory on each call and overwrites the previous one.
     * Requests made after this point use the new base URL.
     */
    override fun baseURLUpdated(baseUrl: String) {
        apiInterface = apiFactory.createApi(baseUrl)
    }

    /**
     * Stored on the shared factory. Nothing in this class reads it back.
     */
    override fun updateClientTransactionId(clientTransactionId: String) {
        apiFactory.correlationID = clientTransactionId
    }

    /**
     * Updates the factory first and only then dispatches ServiceAuthenticated with the same two
     * values. A reaction to that action that triggers a transaction report therefore finds the new
     * credentials in place.
     */
    override fun authenticationUpdated(
        authenticationToken: SensitiveString?,
        integrationAuthentication: IntegrationAuthentication?
    ) {
        apiFactory.setCoreAuthentication(authenticationToken, integrationAuthentication)
        dispatch(CoreActions.ServiceAuthenticated(authenticationToken, integrationAuthentication))
    }

    /**
     * Mirrors authenticationUpdated: the factory credentials are cleared before
     * ServiceNotAuthenticated is dispatched.
     */
    override fun clearAuthentication() {
        apiFactory.clearCoreAuthentication()
        dispatch(CoreActions.ServiceNotAuthenticated())
    }

    /**
     * Returns null in three cases: no context, no preferences, or no entry under the prefixed key.
     * Any of them makes fetchOnoAuthenticationToken fall through to the network.
     */
    private fun fetchCacheForKey(key: String): String? {
        if (applicationContext == null) {
            Logger.e(TAG, "fetchCacheForKey failed because the Application Context was NULL")
            return null
        }

        val prefs = sharedPreferences

        if (prefs == null) {
            Logger.e(TAG, "Unable to get the shared preferences")
            return null
        }

        val prefixedKey = "$CACHE_KEY_PREFIX$key"
        return prefs.getString(prefixedKey, null)
    }

    /**
     * A null context or missing preferences makes this a logged no-op, so the token is simply not
     * cached. The before and after entry counts are debug logging only.
     */
    internal fun saveCacheForKey(key: String, value: String) {
        if (applicationContext == null) {
            Logger.e(TAG, "saveCacheForKey failed because the Application Context was NULL")
            return
        }

        if (sharedPreferences == null) {
            Logger.e(TAG, "saveCacheForKey failed because shared preferences was NULL")
            return
        }

        val prefixedKey = "$CACHE_KEY_PREFIX$key"

        Logger.d(
            TAG,
            "Preferences count BEFORE saveCacheForKey was ${sharedPreferences?.all?.size}"
        )
        // apply() updates the in-memory map at once and writes to disk asynchronously. A
        // fetchCacheForKey later in the same process therefore already sees the value, which the
        // AFTER count also reflects.
        sharedPreferences?.edit()?.putString(prefixedKey, value)?.apply()
        Logger.d(
            TAG,
            "Preferences count AFTER saveCacheForKey was ${sharedPreferences?.all?.size}"
        )
    }

    /**
     * Uses the same guards and prefix as saveCacheForKey. Removing a key that is absent leaves the
     * store unchanged.
     */
    private fun clearCacheForKey(key: String) {
        if (applicationContext == null) {
            Logger.e(TAG, "clearCacheForKey failed because the Application Context was NULL")
            return
        }

        if (sharedPreferences == null) {
            Logger.e(TAG, "clearCacheForKey failed because shared preferences was NULL")
            return
        }

        val prefixedKey = "$CACHE_KEY_PREFIX$key"

        Logger.d(
            TAG,
            "Preferences count BEFORE clearCacheForKey was ${sharedPreferences?.all?.size}"
        )
        sharedPreferences?.edit()?.remove(prefixedKey)?.apply()
        Logger.d(
            TAG,
            "Preferences count AFTER clearCacheForKey was ${sharedPreferences?.all?.size}"
        )
    }

    /**
     * An explicit merchant ID takes priority; otherwise the one last stored by
     * fetchOnoAuthenticationToken is used. If neither exists, the method only logs and dispatches
     * nothing.
     */
    override fun clearCachedTransactionToken(onoMerchantId: String?) {
        val id = onoMerchantId ?: apiFactory.onoMerchantId

        if (id == null) {
            Logger.e(
                TAG,
                "Unable to clear the cached ono authentication token because we couldn't retrieve the current onoMerchantId"
            )

            return
        }

        // The cache entry is removed before the fetch action is dispatched. That forces the next
        // fetchOnoAuthenticationToken to miss the cache and go to the network, instead of
        // returning the same cached token again.
        clearCacheForKey(id)

        dispatch(CoreActions.FetchOnoAuthenticationToken(id))
    }

    /**
     * First looks in the cache and only calls the API on a miss. Both paths end by dispatching
     * FetchedMerchantSecret; every failure dispatches RetryFetchOnoAuthToken with a reason.
     */
    override fun fetchOnoAuthenticationToken(
        onoMerchantId: String,
        coreUserAuthenticationToken: SensitiveString?,
        coreIntegrationAuthentication: IntegrationAuthentication?
    ) {
        // Recorded before anything else so that clearCachedTransactionToken(null) can later find
        // which merchant's entry to clear.
        apiFactory.onoMerchantId = onoMerchantId

        // A null argument keeps the value the factory already holds. For example, passing (null,
        // integration) keeps the stored user token and replaces only the integration
        // authentication.
        apiFactory.setCoreAuthentication(
            coreUserAuthenticationToken ?: apiFactory.coreAuthenticationToken,
            coreIntegrationAuthentication ?: apiFactory.coreIntegrationAuthentication
        )

        val cachedToken = fetchCacheForKey(onoMerchantId)

        if (cachedToken == null) {
            // If the interface does not exist yet, the retry action carries a NullApiInterface
            // reason built from the interface class's simple name, in place of the default
            // null-interface action.
            withApiInterface(
                CoreActions.RetryFetchOnoAuthToken(
                    onoMerchantId,
                    Unclassified.NullApiInterface(
                        apiFactory.clazz.simpleName
                    )
                )
            ) { apiInterface ->
                apiInterface.fetchOnoAuthenticationToken(emptyMap()).call(
                    { code, dto ->
                        val token = dto.data?.token

                        // A response with no token in its data is treated as a failure and
                        // dispatched with the HTTP code. Only a non-null token is cached and
                        // passed on as a SensitiveString.
                        token?.let {
                            saveCacheForKey(onoMerchantId, token)

                            dispatch(
                                OnoActions.FetchedMerchantSecret(
                                    SensitiveString(
                                        it
                                    )
                                )
                            )
                        } ?: run {
                            dispatch(
                                CoreActions.RetryFetchOnoAuthToken(
                                    onoMerchantId,
                                    Http.NullOnoAuthenticationToken(code)
                                )
                            )
                        }
                    },
                    {
                        // Failed calls are converted to an Http reason by getErrorDetails before
                        // the retry is dispatched.
                        dispatch(
                            CoreActions.RetryFetchOnoAuthToken(
                                onoMerchantId,
                                getErrorDetails(it)
                            )
                        )
                    }
                )
            }
        } else {
            Logger.d(TAG, "Token found from the cache")

            // A cache hit dispatches the same action as a network success, so later code cannot
            // tell which path produced the token.
            dispatch(OnoActions.FetchedMerchantSecret(SensitiveString(cachedToken)))
        }
    }

    /**
     * The task is begun, then the request is built from the current authentication. If the helper
     * returns null, enqueue is skipped through the safe call and no callback runs.
     */
    override fun transactionApproved(clientTransactionId: String, debuggingInfo: DebuggingInfo) {
        withApiInterface { apiInterface ->
            dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))

            transactionApprovedApiCall(apiInterface, clientTransactionId, debuggingInfo)?.enqueue(
                object : Callback<ApiResponseDTO> {
                    override fun onFailure(call: Call<ApiResponseDTO>, t: Throwable) {
                        val message =
                            "Unable to tell core that the client saw the transaction as approved: ${t.localizedMessage}"
                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
                        Logger.e(TAG, message)
                    }

                    override fun onResponse(
                        call: Call<ApiResponseDTO>,
                        response: Response<ApiResponseDTO>
                    ) {
                        val message =
                            "Success: ${response.isSuccessful}, code: ${response.code()}"
                        Logger.d(TAG, message)

                        // Only a successful response removes the transaction's debug data, as
                        // transactionFailed does: the charge just completed is not one to resolve.
                        // Any response, successful or not, ends the task and clears all activity
                        // timing. A transport failure only ends the task and leaves the timing in
                        // place.
                        if (response.isSuccessful) {
                            dispatch(ActivityTimelineActions.RemoveTransactionDebugData(clientTransactionId))
                        }

                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
                        dispatch(ActivityTimelineActions.ClearAllActivityTiming("All data successfully was sent to core"))
                    }
                }
            )
        }
    }

    /**
     * Same flow as transactionApproved, except that the debugging info arrives as a JSON string.
     * Success dispatches PostedToCoreSuccessfully for the persisted record instead of removing
     * debug data, and activity timing is never cleared.
     */
    override fun backgroundTransactionApproved(clientTransactionId: String, debuggingInfo: String) {
        withApiInterface { apiInterface ->
            dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))

            transactionApprovedApiCall(apiInterface, clientTransactionId, debuggingInfo)?.enqueue(
                object : Callback<ApiResponseDTO> {
                    override fun onFailure(call: Call<ApiResponseDTO>, t: Throwable) {
                        val message =
                            "Unable to tell core that the client saw the unresolved transaction as approved: ${t.localizedMessage}"
                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
                        Logger.e(TAG, message)
                    }

                    override fun onResponse(
                        call: Call<ApiResponseDTO>,
                        response: Response<ApiResponseDTO>
                    ) {
                        val message =
                            "Success: ${response.isSuccessful}, code: ${response.code()}"
                        Logger.d(TAG, message)

                        // isSuccessful is true only for HTTP 2xx. Any other code only ends the
                        // task, so the persisted record is not marked as posted.
                        if (response.isSuccessful) {
                            dispatch(PersistenceActions.PostedToCoreSuccessfully(clientTransactionId))
                        }

                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
                    }
                }
            )
        }
    }

    /**
     * The failure counterpart of backgroundTransactionApproved. It uses the failure endpoints and
     * the FAILING_TRANSACTION_REQUEST task name.
     */
    override fun backgroundTransactionFailed(clientTransactionId: String, debuggingInfo: String) {
        withApiInterface { apiInterface ->
            dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FAILING_TRANSACTION_REQUEST))

            transactionFailedApiCall(apiInterface, clientTransactionId, debuggingInfo)?.enqueue(
                object : Callback<ApiResponseDTO> {
                    override fun onFailure(call: Call<ApiResponseDTO>, t: Throwable) {
                        val message =
                            "Unable to tell core that the client saw the unresolved transaction as failed: ${t.localizedMessage}"
                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
                        Logger.e(TAG, message)
                    }

                    override fun onResponse(
                        call: Call<ApiResponseDTO>,
                        response: Response<ApiResponseDTO>
                    ) {
                        val message =
                            "Success: ${response.isSuccessful}, code: ${response.code()}"
                        Logger.d(TAG, message)

                        if (response.isSuccessful) {
                            dispatch(PersistenceActions.PostedToCoreSuccessfully(clientTransactionId))
                        }

                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
                    }
                }
            )
        }
    }

    /**
     * Mirrors transactionApproved but posts to the failure endpoints. Its response handling
     * follows the same rules described there.
     */
    override fun transactionFailed(clientTransactionId: String, debuggingInfo: DebuggingInfo) {
        withApiInterface { apiInterface ->
            dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FAILING_TRANSACTION_REQUEST))

            transactionFailedApiCall(apiInterface, clientTransactionId, debuggingInfo)?.enqueue(
                object : Callback<ApiResponseDTO> {
                    override fun onFailure(call: Call<ApiResponseDTO>, t: Throwable) {
                        val message =
                            "Unable to tell core that the client saw the transaction as failed: ${t.localizedMessage}"
                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
                        Logger.e(TAG, message)
                    }

                    override fun onResponse(
                        call: Call<ApiResponseDTO>,
                        response: Response<ApiResponseDTO>
                    ) {
                        val message =
                            "Success: ${response.isSuccessful}, code: ${response.code()}"
                        Logger.d(TAG, message)

                        if (response.isSuccessful) {
                            dispatch(
                                ActivityTimelineActions.RemoveTransactionDebugData(
                                    clientTransactionId
                                )
                            )
                        }

                        dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
                        dispatch(ActivityTimelineActions.ClearAllActivityTiming("All data successfully was sent to core"))
                    }
                }
            )
        }
    }

    /**
     * The success path ignores the status code and body. A failure is only logged, and no action
     * is dispatched.
     */
    override fun linkThisDeviceWithBusiness(deviceMap: Map<String, String>) {
        withApiInterface { apiInterface ->
            apiInterface.linkThisDeviceWithBusiness(deviceMap)
                .call(
                    { _, _ ->
                        dispatch(CoreActions.DeviceAndBusinessAssociatedSuccessfully())
                    },
                    {
                        Logger.e(TAG, "Unable to link this device with the business: ${it.message}")
                    }
                )
        }
    }

    /**
     * Handles outcomes the same way as linkThisDeviceWithBusiness, but dispatches
     * TerminalAndBusinessAssociatedSuccessfully on success.
     */
    override fun linkThisDeviceWithTerminal(deviceTerminalMap: Map<String, String>) {
        withApiInterface { apiInterface ->
            apiInterface.linkThisDeviceWithTerminal(deviceTerminalMap)
                .call(
                    { _, _ ->
                        dispatch(CoreActions.TerminalAndBusinessAssociatedSuccessfully())
                    },
                    {
                        Logger.e(TAG, "Unable to link this device with the terminal: ${it.message}")
                    }
                )
        }
    }

    /**
     * Both outcomes dispatch RkiSuccessReported. The second argument is null on success and holds
     * the mapped error on failure.
     */
    override fun rkiSuccessful(serialNumber: String) {
        withApiInterface { apiInterface ->
            apiInterface.rkiSuccess(mapOf("serialNumber" to serialNumber))
                .call({ _, _ ->
                    dispatch(CoreActions.RkiSuccessReported(serialNumber, null))
                }, {
                    dispatch(CoreActions.RkiSuccessReported(serialNumber, getErrorDetails(it)))
                })
        }
    }

    /**
     * On success the data field of the response body is passed on as-is in CoreFeatureFlags. On
     * failure the mapped error is dispatched instead.
     */
    override fun fetchBusinessFeatures() {
        withApiInterface { apiInterface ->
            apiInterface.fetchBusinessFeatures()
                .call({ _, data ->
                    dispatch(CoreActions.CoreFeatureFlags(data.data))
                }, {
                    dispatch(CoreActions.FetchFeatureFlagsFailed(getErrorDetails(it)))
                })
        }
    }

    /**
     * Runs the block only when the interface exists. Otherwise the block never runs and the given
     * action is dispatched, by default CoreActions.NullApiInterface naming this class.
     */
    fun withApiInterface(
        nullInterfaceAction: Action = CoreActions.NullApiInterface(CoreApiService::class),
        functionOfInterface: (CoreApiInterface) -> Unit
    ) {
        apiInterface?.let {
            functionOfInterface(it)
        } ?: dispatch(nullInterfaceAction)
    }

    /**
     * Same check as withApiInterface, but throws the exception it is given instead of dispatching,
     * so the caller handles the missing interface.
     */
    fun withApiInterfaceOrThrow(
        nullInterfaceException: Exception,
        functionOfInterface: (CoreApiInterface) -> Unit
    ) {
        apiInterface?.let {
            functionOfInterface(it)
        } ?: throw nullInterfaceException
    }

    /**
     * Connection, Timeout and IOError each map to their own Http type. Every other ApiError
     * subtype falls to otherNetworkError, always with the error's code and message.
     */
    internal fun getErrorDetails(error: ApiError) = when (error) {
        is ApiError.Connection -> Http.NoConnection(error.code, error.message)
        is ApiError.Timeout -> Http.ConnectionTimeout(error.code, error.message)
        is ApiError.IOError -> Http.IOError(error.code, error.message)
        else -> Http.otherNetworkError(error.code, error.message)
    }

    /**
     * Integration authentication wins over the user token. For example, with both set, the
     * integration endpoint is chosen. With neither set, the method logs and returns null, so no
     * request is made. The client ID is passed as both path or argument values.
     */
    private fun transactionApprovedApiCall(
        apiInterface: CoreApiInterface,
        clientId: String,
        debugInfo: DebuggingInfo
    ): Call<ApiResponseDTO>? {
        val json = gson.toJsonTree(debugInfo.mappedDebugData)

        return if (apiFactory.coreIntegrationAuthentication != null) {
            apiInterface.postTransactionApprovedIntegrationApi(clientId, clientId, json)
        } else if (apiFactory.coreAuthenticationToken != null) {
            apiInterface.postTransactionApprovedClientApi(clientId, clientId, json)
        } else {
            Logger.w(
                TAG,
                "Integration and Core authentication token is null, $clientId not reported as approved"
            )
            null
        }
    }

    /**
     * JsonParser.parseString throws on malformed JSON. The exception is not caught here, so it
     * propagates out of the withApiInterface block to the caller.
     */
    private fun transactionApprovedApiCall(
        apiInterface: CoreApiInterface,
        correlationKey: String,
        debugInfo: String
    ): Call<ApiResponseDTO>? {
        val json = JsonParser.parseString(debugInfo)

        return if (apiFactory.coreIntegrationAuthentication != null) {
            apiInterface.postTransactionApprovedIntegrationApi(correlationKey, correlationKey, json)
        } else if (apiFactory.coreAuthenticationToken != null) {
            apiInterface.postTransactionApprovedClientApi(correlationKey, correlationKey, json)
        } else {
            Logger.w(
                TAG,
                "Integration and Core authentication token is null, $correlationKey not reported as approved"
            )
            null
        }
    }

    /**
     * Uses the same endpoint selection as transactionApprovedApiCall, but with the failure
     * endpoints and a serialized DebuggingInfo.
     */
    private fun transactionFailedApiCall(
        apiInterface: CoreApiInterface,
        clientId: String,
        debugInfo: DebuggingInfo
    ): Call<ApiResponseDTO>? {
        val json = gson.toJsonTree(debugInfo.mappedDebugData)

        return if (apiFactory.coreIntegrationAuthentication != null) {
            apiInterface.postTransactionFailureIntegrationApi(clientId, clientId, json)
        } else if (apiFactory.coreAuthenticationToken != null) {
            apiInterface.postTransactionFailureClientApi(clientId, clientId, json)
        } else {
            Logger.w(
                TAG,
                "Integration and Core authentication token is null, $clientId not reported as approved"
            )
            null
        }
    }

    /**
     * The string form of the failure report; malformed debugInfo throws from parseString just as
     * in the approved overload.
     */
    private fun transactionFailedApiCall(
        apiInterface: CoreApiInterface,
        correlationKey: String,
        debugInfo: String
    ): Call<ApiResponseDTO>? {
        val json = JsonParser.parseString(debugInfo)

        return if (apiFactory.coreIntegrationAuthentication != null) {
            apiInterface.postTransactionFailureIntegrationApi(correlationKey, correlationKey, json)
        } else if (apiFactory.coreAuthenticationToken != null) {
            apiInterface.postTransactionFailureClientApi(correlationKey, correlationKey, json)
        } else {
            Logger.w(
                TAG,
                "Integration and Core authentication token is null, $correlationKey not reported as approved"
            )
            null
        }
    }

    /**
     * Unlike the other requests, this does not go through withApiInterface. With a null interface
     * the event is dropped without any action or log, and any response, including an error status,
     * is ignored.
     */
    override fun trackEvent(eventName: String, data: Map<String, String>) {
        apiInterface?.let {
            val body = TrackingEventBody(eventName = eventName, data = data)
            val call = it.submitAnalyticsEvent(body)

            call?.enqueue(object : Callback<ApiResponseDTO> {
                override fun onFailure(call: Call<ApiResponseDTO>, t: Throwable) {
                    Logger.e(TAG, "Failure tracking event $eventName")
                }

                override fun onResponse(
                    call: Call<ApiResponseDTO>,
                    response: Response<ApiResponseDTO>
                ) {
                    // nothing to handle on a response
                }
            })
        }
    }
}
