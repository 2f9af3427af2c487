/*
 * Stands in for the core API service: each protocol call is answered by dispatching store actions
 * instead of making a request. Overrides record their arguments in the test-data properties, then
 * choose success or failure actions from per-instance switches and companion-object settings. The
 * companion settings belong to the class, so they carry over from one instance and test to the
 * next until reset. Some calls chain: clearCachedTransactionToken swaps the cached token and
 * dispatches FetchOnoAuthenticationToken, and a successful token fetch dispatches
 * AssociateThisDeviceWithBusiness.
 */
package com.melvavik.ono.common.modules.core.service

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.CoreActions
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.persist.PersistenceActions
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.store.Action

/**
 * The dispatch callback goes to the protocol base class, and every action below is sent through it
 * in order from inside the calling method.
 */
class MockCoreApiService(dispatch: (action: Action) -> Unit) : CoreApiServiceProtocol(dispatch) {
  private val TAG = "OnoSDK: MockCoreApiService> "
  //  ============================================================================================
  //  === LOGIC

  override fun updateClientTransactionId(clientTransactionId: String) {
    this.clientTransactionId = clientTransactionId
  }

  override fun baseURLUpdated(baseUrl: String) {
    Logger.d(TAG, "baseURLUpdated(baseUrl = $baseUrl)")
    this.baseUrl = baseUrl
  }

  override fun clearAuthentication() {
    Logger.d(TAG, "clearAuthenticationToken")
    this.authenticationToken = null
    this.integrationAuthentication = null
    // Both fields are cleared before dispatching, so anything reading this mock after
    // ServiceNotAuthenticated sees no authentication.
    dispatch(CoreActions.ServiceNotAuthenticated())
  }

  override fun authenticationUpdated(
      authenticationToken: SensitiveString?,
      integrationAuthentication: IntegrationAuthentication?
  ) {
    Logger.d(
        TAG,
        "authenticationTokenUpdated(authenticationToken = $authenticationToken, integrationAuthentication = $integrationAuthentication)")
    this.authenticationToken = authenticationToken
    this.integrationAuthentication = integrationAuthentication
    // The stored values are passed rather than the parameters; they are the same objects, so the
    // action matches what the test-data properties now report.
    dispatch(CoreActions.ServiceAuthenticated(this.authenticationToken, this.integrationAuthentication))
  }

  override fun fetchOnoAuthenticationToken(
      onoMerchantId: String,
      coreUserAuthenticationToken: SensitiveString?,
      coreIntegrationAuthentication: IntegrationAuthentication?
  ) {
    Logger.d(TAG, "fetchOnoAuthenticationToken")
    // An existing token is kept, so the default applies only on the first fetch; after
    // clearCachedTransactionToken the token stays afterCacheClearedToken. Because the default is
    // non-null, the let block below always runs.
    this.onoAuthenticationToken = this.onoAuthenticationToken ?: defaultOnoAuthenticationToken
    this.onoAuthenticationToken?.let {
      // On failure, only RetryFetchOnoAuthToken with a NoMerchantId error is sent; no secret is
      // delivered and no device association is requested.
      if (this.shouldFailFetchOnoAuthToken) {
        dispatch(CoreActions.RetryFetchOnoAuthToken(onoMerchantId, Http.NoMerchantId()))
      } else {
        dispatch(OnoActions.FetchedMerchantSecret(it))
        dispatch(CoreActions.AssociateThisDeviceWithBusiness())
      }
    }
  }

  override fun transactionApproved(clientTransactionId: String, debuggingInfo: DebuggingInfo) {
    Logger.d(
        TAG,
        "transactionApproved(clientTransactionId = $clientTransactionId, debuggingInfo = ${debuggingInfo.mappedDebugData})")
    // The approved path has no failure switch, so the four timeline actions are always dispatched
    // after recording.
    approvedTransactionData = Pair(clientTransactionId, debuggingInfo.mappedDebugData)
    dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
    dispatch(ActivityTimelineActions.RemoveTransactionDebugData(clientTransactionId))
    dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
    dispatch(ActivityTimelineActions.ClearAllActivityTiming("All data successfully was sent to core"))
  }

  override fun backgroundTransactionApproved(
      clientTransactionId: String,
      debuggingInfo: String
  ) {
    Logger.d(
        TAG,
        "backgroundTransactionApproved(clientTransactionId = $clientTransactionId, debuggingInfo = $debuggingInfo)")
    // With the switch set, the method returns before any dispatch, so the timeline gets no
    // TaskBegan and persistence gets no success.
    if (shouldFailPostingTransactionApproved) return
    dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
    dispatch(PersistenceActions.PostedToCoreSuccessfully(clientTransactionId))
    dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.APPROVE_TRANSACTION_REQUEST))
  }

  override fun backgroundTransactionFailed(clientTransactionId: String, debuggingInfo: String) {
    Logger.d(
        TAG,
        "backgroundTransactionFailed(clientTransactionId = $clientTransactionId, debuggingInfo = $debuggingInfo)")
    // This switch is the same one transactionFailed checks, so setting it silences both failure
    // paths.
    if (shouldFailPostingTransactionFailed) return
    dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
    dispatch(PersistenceActions.PostedToCoreSuccessfully(clientTransactionId))
    dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
  }

  override fun transactionFailed(clientTransactionId: String, debuggingInfo: DebuggingInfo) {
    Logger.d(
        TAG,
        "transactionFailed(clientTransactionId = $clientTransactionId, debuggingInfo = ${debuggingInfo.mappedDebugData})")
    // The data is recorded before the switch check, so a test can inspect it even when posting is
    // set to fail.
    failedTransactionData = Pair(clientTransactionId, debuggingInfo.mappedDebugData)
    if (shouldFailPostingTransactionFailed) return
    dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
    dispatch(ActivityTimelineActions.RemoveTransactionDebugData(clientTransactionId))
    dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FAILING_TRANSACTION_REQUEST))
    dispatch(ActivityTimelineActions.ClearAllActivityTiming("All data successfully was sent to core"))
  }

  override fun clearCachedTransactionToken(onoMerchantId: String?) {
    // The token is replaced before the null check below, so a null merchant id still leaves
    // afterCacheClearedToken cached.
    this.onoAuthenticationToken = afterCacheClearedToken
    // A null merchant id throws NullPointerException here, and no fetch action is sent.
    dispatch(CoreActions.FetchOnoAuthenticationToken(onoMerchantId!!))
  }

  override fun linkThisDeviceWithBusiness(deviceMap: Map<String, String>) {
    // A null error means success; otherwise the pair's code and message become Http.Unknown, e.g.
    // Pair(404, "Not found") gives Http.Unknown(404, "Not found").
    linkBusinessAndDeviceError.let {
      if (it == null) {
        dispatch(CoreActions.DeviceAndBusinessAssociatedSuccessfully())
      } else {
        dispatch(CoreActions.DeviceAndBusinessAssociationFailed(Http.Unknown(it.first, it.second)))
      }
    }
  }

  override fun linkThisDeviceWithTerminal(deviceTerminalMap: Map<String, String>) {
    linkTerminalAndDeviceError.let {
      if (it == null) {
        dispatch(CoreActions.TerminalAndBusinessAssociatedSuccessfully())
      } else {
        dispatch(CoreActions.TerminalAndDeviceAssociationFailed(Http.Unknown(it.first, it.second)))
      }
    }
  }

  override fun rkiSuccessful(serialNumber: String) {
    // Failure and success use the same action; failure carries a 500 network error and success
    // carries null.
    if (failRkiSuccessReported) {
      dispatch(
          CoreActions.RkiSuccessReported(
              serialNumber, Http.otherNetworkError(500, "Mock failure")))
    } else {
      dispatch(CoreActions.RkiSuccessReported(serialNumber, null))
    }
  }

  override fun fetchBusinessFeatures() {
    // The when covers all three sealed cases. NoFeatures reports an empty flag list, not a
    // failure, so the default setting still looks like a successful fetch.
    featureCfg.let { cfg ->
      when (cfg) {
        is FeatureCfg.ReturnFeatureFlags -> {
          dispatch(CoreActions.CoreFeatureFlags(cfg.flags))
        }
        is FeatureCfg.ApiFailed -> {
          dispatch(CoreActions.FetchFeatureFlagsFailed(cfg.errorDetails))
        }
        is FeatureCfg.NoFeatures -> {
          dispatch(CoreActions.CoreFeatureFlags(listOf()))
        }
      }
    }
  }

  //  ============================================================================================
  //  === TEST DATA
  var approvedTransactionData: Pair<String, Map<String, Any?>>? = null
    private set
  var failedTransactionData: Pair<String, Map<String, Any?>>? = null
    private set
  var authenticationToken: SensitiveString? = null
    private set
  var integrationAuthentication: IntegrationAuthentication? = null
    private set
  var baseUrl: String? = null
    private set
  var clientTransactionId: String? = null
    private set
  var onoAuthenticationToken: SensitiveString? = null
    private set
  /**
   * These switches are per instance and read at call time, so a test can flip them between calls.
   */
  var shouldFailFetchOnoAuthToken = false
  var linkBusinessAndDeviceError: Pair<Int, String>? = null
  var linkTerminalAndDeviceError: Pair<Int, String>? = null
  var failRkiSuccessReported = false
  //  ============================================================================================
  //  === CONFIGURATIONS
  companion object {
    /**
     * Companion settings are shared by all instances and keep their values between tests unless
     * reset.
     */
    var shouldFailPostingTransactionApproved = false
    var shouldFailPostingTransactionFailed = false
    /**
     * The two tokens differ, so a test can tell whether a token came from the first fetch or from
     * a fetch after the cache was cleared.
     */
    val defaultOnoAuthenticationToken = SensitiveString("secret-123456789")
    val afterCacheClearedToken = SensitiveString("secret-987654321")
    /**
     * Read on each fetchBusinessFeatures call; assigning it changes what every instance returns.
     */
    var featureCfg: FeatureCfg = FeatureCfg.NoFeatures
  }

  //  ============================================================================================
  //  === OTHER TYPES
  sealed class FeatureCfg {
    /**
     * The default configuration; it yields an empty feature list.
     */
    object NoFeatures : FeatureCfg()
    data class ReturnFeatureFlags(val flags: List<OnoFeature>) : FeatureCfg()
    /**
     * The error is passed as it is to FetchFeatureFlagsFailed.
     */
    data class ApiFailed(val errorDetails: Http) : FeatureCfg()
  }
}
