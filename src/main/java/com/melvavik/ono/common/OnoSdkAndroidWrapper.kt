package com.melvavik.ono.common

import android.content.Context

import com.melvavik.ono.android.localisation.AndroidLocalise
import com.melvavik.ono.android.logging.logger.AndroidLogger
import com.melvavik.ono.android.modules.core.service.CoreApiService
import com.melvavik.ono.android.modules.ono.service.OnoApiService
import com.melvavik.ono.android.modules.tlv.TLVDecoderService
import com.melvavik.ono.android.persist.AndroidPersistentStorage
import com.melvavik.ono.android.timer.AndroidTimerFactory
import com.melvavik.ono.common.constants.OnoSdkModuleConstants
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.models.OnoSdkInitializationException
import com.melvavik.ono.common.persist.PersistenceService
import com.melvavik.ono.common.utils.Messages
import com.melvavik.ono.common.utils.OnoSdkModuleLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Android-specific SDK wrapper that provides the simplified initialization API.
 * Delegates to OnoSDK after creating Android-specific dependencies.
 */
object OnoSdkAndroidWrapper {

    val tag = OnoSDK.loggingTag("android", "OnoSdkAndroidWrapper")
    /**
     * Serialises initialisation so that two concurrent calls cannot both pass the isInitialized
     * check and instantiate the SDK twice.
     */
    private val wrapperMutex = Mutex()

    /**
     * Initialize the Ono SDK.
     *
     * @param context Android application context (used for internal service instantiation)
     * @param environment Target environment (defaults to PRODUCTION)
     * @param doTransactionLogging If true emits log as transactionRelated
     * @param loggingComponentSuffix A suffix used with transaction related logs to differentiate its invocation
     */
    fun initializeSdk(
        context: Context,
        environment: Environment = Environment.PRODUCTION,
        doTransactionLogging: Boolean = false,
        loggingComponentSuffix: String? = null
    ) {
        runWithLock(wrapperMutex, tag, { }) {
            // A repeated call keeps the existing instance and only logs an error. Environment and
            // logging options passed on later calls are ignored.
            if (OnoSDK.isInitialized()) {
                OnoSDK.logInitError(OnoSdkInitializationException(Messages.Internal.SDK_ALREADY_INSTANTIATED), tag)
            } else {
                // Create all dependencies
                val logger = AndroidLogger(context)
                // Second argument is the lifetime of persisted entries
                val persistentStorage = AndroidPersistentStorage(context, 172800L)

                // Launch cleanup coroutine to delete expired entries (async, non-blocking)
                CoroutineScope(Dispatchers.IO).launch { persistentStorage.clearExpired() }

                // Each service gets its own dispatch, named after the service, for sending results
                // back into the SDK.
                val persistenceService = PersistenceService(
                    persistentStorage, OnoSDK.getDispatch("PersistenceService")
                )

                val onoApiService = OnoApiService(OnoSDK.getDispatch("OnoApiService"))
                val coreApiService =
                    CoreApiService(context, OnoSDK.getDispatch("CoreApiService"))

                val timerFactory = AndroidTimerFactory()
                // This one instance is passed to instantiate twice, filling two separate
                // parameters.
                val localiseService = AndroidLocalise(context)

                // Loaders that return null are dropped by mapNotNull. A module that cannot be
                // loaded is skipped instead of failing initialisation, so the list may be shorter
                // than the constants.
                val modules: List<OnoSDKModule> =
                    OnoSdkModuleConstants.values.mapNotNull { moduleInfo ->
                        OnoSdkModuleLoader.loadModule(
                            moduleInfo, context, environment
                        )
                    }

                val tlvDecoderService = TLVDecoderService()

                // The core API service also serves as the segment service
                OnoSDK.instantiate(
                    environment,
                    logger,
                    persistenceService,
                    onoApiService,
                    coreApiService,
                    coreApiService,
                    timerFactory,
                    localiseService,
                    localiseService,
                    tlvDecoderService,
                    modules,
                    doTransactionLogging,
                    loggingComponentSuffix
                )
            }
        }
    }
}
