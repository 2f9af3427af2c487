/*
 * Connects the app to the OnoSDK singleton. initialise sets up the SDK wrapper and then calls
 * configure, which points the SDK at service URLs derived from the environment, writes logger
 * metadata, applies the feature update strategy and registers this object as the SDK event
 * listener. The two authenticate overloads hand credentials and a merchant id to the SDK and ask
 * it to fetch feature flags. Feature lists pushed back through featuresUpdated are cached in
 * latestFeatures and posted to one shared LiveData, which getFeatures posts again and returns.
 */
package com.melvavik.shared.dataOno

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.android.logging.logger.AndroidHelper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.OnoSdkAndroidWrapper
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.ServiceBaseUrlProvider
import com.melvavik.ono.common.modules.sdk.SdkEventListener
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.data.extensions.mapEnvToCTSBaseUrl
import com.melvavik.shared.data.extensions.mapEnvToCoreBaseUrl
import com.melvavik.shared.data.extensions.mapEnvToOnoBaseUrl
import com.melvavik.shared.data.extensions.mapEnvToOnoEnv
import com.melvavik.shared.data.params.InitialiseParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

/**
 * Acts as both the repository and the SDK event listener, so the instance that
 * startListeningSdkEvents registers with OnoSDK is the same one that receives featuresUpdated.
 */
class OnoSDKRepositoryImpl : OnoSDKRepository, SdkEventListener {

    /**
     * One LiveData shared by every getFeatures caller. Values are posted rather than set, so they
     * reach observers later on the main thread, and if several posts land before delivery only the
     * last is seen.
     */
    private val featuresLiveData = MutableLiveData<DataResult<List<OnoFeature>>>()

    // Last list received from the SDK; read and posted under the same lock as featuresUpdated.
    private var latestFeatures: List<OnoFeature>? = null

    /**
     * The wrapper is set up before configure runs. When params has no logging suffix, the wrapper
     * gets Logger.componentSuffix instead.
     */
    override fun initialise(params: InitialiseParams) {
        Timber.tag(this.TAG).i("initialising the OnoSDK")

        OnoSdkAndroidWrapper.initializeSdk(
            params.context,
            params.environment.mapEnvToOnoEnv(),
            params.onoDoTransactionLogging,
            params.loggingComponentSuffix ?: Logger.componentSuffix
        )

        configure(params)
    }

    override fun configure(params: InitialiseParams) {
        Timber.tag(this.TAG).i("configuring the OnoSDK")

        OnoSDK.setServicesBaseUrl(
            ServiceBaseUrlProvider(
                coreUrl = params.environment.mapEnvToCoreBaseUrl(),
                onoUrl = params.environment.mapEnvToOnoBaseUrl(),
                ctsUrl = params.environment.mapEnvToCTSBaseUrl(),
            )
        )
        // set the locale used for localised messages
        params.locale?.let { yocoLocal -> Localise.locale = yocoLocal }

        // This is read before any metadata is written below. A missing key gives null, and a null
        // package name skips every prefix match; a value stored under that key that is not a
        // String would make this cast throw.
        val playStorePackage =
            Logger.globalMetadata[Logger.KEY_APP_PACKAGE_NAME] as String?

        Logger.setMetaValue(
            Logger.KEY_YOCO_SDK_VERSION, "2.4.4-PAYMENT-SDK"
        )

        // internal Yoco apps keep their own app version metadata
        yocoInternalPaymentApps.forEach { packageName ->
            if (playStorePackage != null && playStorePackage.startsWith(packageName, true)) {
                // The first matching prefix still sets the strategy and the listener, but the
                // return skips the app version and integrator version metadata below. For example,
                // a package name of "com.melvavik.payments.debug" matches "com.melvavik.payments",
                // since case is ignored.
                setFeatureUpdatingStrategy(params.featureUpdatingStrategy)
                startListeningSdkEvents()
                return
            }
        }

        // This is reached only when no internal prefix matched, which includes a null package
        // name. The app version gets the fixed string, and the integrator version comes from
        // AndroidHelper.getAppVersion for params.context.
        Logger.setMetaValue(
            Logger.KEY_APP_VERSION, "2.4.4-PAYMENT-SDK"
        )
        Logger.setMetaValue(
            Logger.KEY_YOCO_SDK_VERSION, "2.4.4-PAYMENT-SDK"
        )
        Logger.setMetaValue(
            Logger.KEY_INTEGRATOR_APP_VERSION,
            AndroidHelper.getAppVersion(params.context)
        )

        // Both exits of configure end with these two calls, so configure leaves this object
        // registered as the listener and asks the SDK to push its current state.
        setFeatureUpdatingStrategy(params.featureUpdatingStrategy)
        startListeningSdkEvents()
    }

    /**
     * This is the third-party path: it sets integration authentication from a secret and a token,
     * whereas the two-argument overload sets a core token wrapped in SensitiveString.
     */
    override fun authenticate(
        secret: String,
        apiToken: String,
        merchantId: String
    ) {
        Timber.tag(this.TAG).i("authenticating 3rd party app with the OnoSDK")
        OnoSDK.setIntegrationAuthentication(secret, apiToken)
        OnoSDK.setOnoMerchantDetails(merchantId)

        // fetch feature flags from the server on authentication
        OnoSDK.fetchFeatureFlags()
    }

    override fun authenticate(apiToken: String, merchantId: String) {
        Timber.tag(this.TAG).i("authenticating app [Yoco] with the OnoSDK")
        OnoSDK.apply {
            setCoreAuthenticationToken(SensitiveString(apiToken))
            setOnoMerchantDetails(merchantId)
            // fetch feature flags from the server on authentication
            fetchFeatureFlags()
        }
    }

    override fun refreshState() {
        Timber.tag(this.TAG).i("refreshing all listener states")
        OnoSDK.updateAllListenersWithCurrentState()
    }

    override fun startListeningSdkEvents() {
        Timber.tag(this.TAG).i("starting the Sdk event listener")
        OnoSDK.setSdkEventListener(this)

        // we will want to immediately update all listeners with the SDKs state,
        // so it is correctly loaded for use.
        OnoSDK.updateAllListenersWithCurrentState()
    }

    override fun stopListeningSdkEvents() {
        Timber.tag(this.TAG).i("stopping the Sdk event listener")
        // Nothing here clears latestFeatures or featuresLiveData, so both keep the last list
        // received.
        OnoSDK.setSdkEventListener(null)
    }

    /**
     * The lock on this object pairs the cache write with the post. A getFeatures call running at
     * the same time therefore cannot post an older list after a newer one has been cached.
     */
    override fun featuresUpdated(features: List<OnoFeature>) {
        Timber.tag(this.TAG).i("featuresUpdated [${features.size}]")
        // cache the latest feature set
        synchronized(this) {
            latestFeatures = features
            featuresLiveData.postValue(
                DataResult(
                    result = StatusResult.Success(),
                    data = features
                )
            )
        }
    }

    /**
     * Posts the cached list again, or an empty list before any update has arrived, so an observer
     * of the shared LiveData gets a Success value even if the SDK has not yet reported features.
     * The post is delivered after this method returns.
     */
    override fun getFeatures(): LiveData<DataResult<List<OnoFeature>>> {
        Timber.tag(this.TAG).i("getting the current feature flags")

        // refresh the feature list with the latest set of flags
        synchronized(this) {
            featuresLiveData.postValue(
                DataResult(
                    result = StatusResult.Success(),
                    data = latestFeatures ?: emptyList()
                )
            )
        }
        return featuresLiveData

    }

    override fun setFeatureUpdatingStrategy(strategy: OnoFeatureUpdateStrategy) {
        Timber.tag(this.TAG).i("setting the FeatureFetchingStrategy to $strategy")
        OnoSDK.setFeatureUpdateStrategy(strategy)
    }

    override fun setFeatureFlags(featureFlags: List<OnoFeature>) {
        Timber.tag(this.TAG).i("setting OnoSDK feature flags [${featureFlags.size}]")
        OnoSDK.setFeatureFlags(featureFlags)
    }

    companion object {
        /**
         * Matched as case-insensitive prefixes, so "COM.YOCO.PAYMENTS.debug" counts as
         * "com.melvavik.payments".
         */
        private val yocoInternalPaymentApps = listOf(
            "za.co.yoco",
            "com.melvavik.payments",
            "com.melvavik.terminal.service"
        )
    }
}
