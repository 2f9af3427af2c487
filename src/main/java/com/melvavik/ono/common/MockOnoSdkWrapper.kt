/*
 * Rebuilds the SDK singleton with mock services for testing. While holding the wrapper mutex, it
 * destroys any existing SDK instance and loads the mock device modules by reflection. It then
 * instantiates the SDK in the TESTING environment with a mock logger, storage, API services and
 * localisation. Each module is built in two steps: a mock service is created from its class name
 * with a dispatch, and that instance is passed to the module class named in OnoSdkModuleConstants.
 * Failures are logged through logInitError and do not propagate to the caller.
 */
package com.melvavik.ono.common

import android.text.format.DateFormat

import java.util.Date

import com.melvavik.ono.android.modules.tlv.TLVDecoderService
import com.melvavik.ono.android.timer.AndroidTimerFactory
import com.melvavik.ono.common.constants.OnoSdkModuleConstants
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.localisation.MockLocalise
import com.melvavik.ono.common.logging.MockLogger
import com.melvavik.ono.common.modules.core.service.MockCoreApiService
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.persist.PersistenceService
import com.melvavik.ono.common.modules.segment.MockSegmentService
import com.melvavik.ono.common.persist.MockPersistentStorage
import com.melvavik.ono.common.utils.ReflectionHelper

import kotlinx.coroutines.sync.Mutex

/**
 * SDK entry wrapper
 */
object MockOnoSdkWrapper {
    /**
     * Used both to log init errors and, with " on Android" appended, as the mutex owner in
     * runWithLock.
     */
    val tag = OnoSDK.loggingTag("android", "MockOnoSdkWrapper")
    /**
     * Serialises calls to initializeSdk so that one call's destroy and instantiate cannot
     * interleave with another's.
     */
    private val wrapperMutex = Mutex()

    fun initializeSdk() {
        runWithLock(wrapperMutex, tag, { throwable: Throwable ->
            OnoSDK.logInitError(throwable, tag)
        }) {
            // Destroying first lets a repeated call replace the current SDK instead of
            // instantiating on top of it.
            if (OnoSDK.isInitialized()) {
                OnoSDK.destroySDK()
            }
            // The inner load creates the mock service, and the outer load wraps it in the module
            // class. The result is cast as nullable, so a null module is dropped by listOfNotNull
            // later.
            val printService = ReflectionHelper(OnoSdkModuleConstants.DATECS.moduleClass)
                .loadInstance(ReflectionHelper("com.melvavik.ono.common.datecs.service.MockDatecsService")
                    .loadInstance(OnoSDK.getDispatch("MockDatecsService"), false).instance
                ).instance as OnoSDKModule?
            val gardazoService = ReflectionHelper(OnoSdkModuleConstants.GARDAZO.moduleClass)
                .loadInstance(ReflectionHelper("com.melvavik.ono.common.gardazo.service.MockGardazoService")
                    .loadInstance(OnoSDK.getDispatch("MockGardazoService"),
                        false,
                        { it: String ->
                            DateFormat.format(it, Date()).toString()
                        }).instance
                ).instance as OnoSDKModule?
            val miuraService = ReflectionHelper(OnoSdkModuleConstants.MIURA.moduleClass)
                .loadInstance(ReflectionHelper("com.melvavik.ono.common.miura.service.MockOnoMiuraService")
                    .loadInstance(OnoSDK.getDispatch("MockMiuraService"),
                        false,
                        "Android Emulator",
                        { it: String ->
                            DateFormat.format(it, Date()).toString()
                        }).instance
                ).instance as OnoSDKModule?
            val bluetoothService = ReflectionHelper(OnoSdkModuleConstants.BLUETOOTH.moduleClass)
                .loadInstance(ReflectionHelper("com.melvavik.ono.common.bluetooth.service.MockBluetoothService")
                    .loadInstance(OnoSDK.getDispatch("MockBluetoothService"),).instance
                ).instance as OnoSDKModule?
            OnoSDK.instantiate(
                environment = Environment.TESTING,
                logger = MockLogger(),
                persistenceService = PersistenceService(
                    MockPersistentStorage(0L),
                    OnoSDK.getDispatch("MockOnoApiService")
                ),
                onoApiService = MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")),
                coreApiService = MockCoreApiService(OnoSDK.getDispatch("MockCoreApiService")),
                segmentService = MockSegmentService(),
                timerFactory = AndroidTimerFactory(),
                formatter = MockLocalise(),
                translator = MockLocalise(),
                tlvDecoderService = TLVDecoderService(),
                onoSDKModules = listOfNotNull(
                    bluetoothService,
                    gardazoService,
                    printService,
                    miuraService
                ),
                doTransactionLogging = false
            )
        }
    }
}
