/*
 * Creates the Datecs service. DatecsService always wraps a lower-level driver, which is a mock on
 * a DEVELOPMENT emulator and the Datecs SDK service elsewhere.
 */
package com.melvavik.ono.android.datecs

import android.content.Context
import com.melvavik.ono.android.datecs.service.DatecsSDKService
import com.melvavik.ono.android.utils.EmulatorDetector
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.service.DatecsService
import com.melvavik.ono.common.datecs.service.DatecsServiceProtocol
import com.melvavik.ono.common.datecs.service.MockDatecsService
import com.melvavik.ono.common.enums.Environment

object GetDatecsService {
    fun getService(
        context: Context,
        environment: Environment
    ): DatecsServiceProtocol {
        return if(environment == Environment.DEVELOPMENT && EmulatorDetector(context).isEmulator) {
            DatecsService(
                OnoSDK.getDispatch("DatecsService"),
                MockDatecsService(OnoSDK.getDispatch("MockDatecsService"), false)
            )
        } else {
            // The SDK service is built first and then wrapped. It is then given the wrapper as its
            // listener, so SDK callbacks reach DatecsService. This back-reference is set only on
            // the real path.
            DatecsSDKService(OnoSDK.getDispatch("DatecsSDKService"), context).let {
                DatecsService(OnoSDK.getDispatch("DatecsService"), it).also { datecsService ->
                    it.setSDKServiceListener(datecsService)
                }
            }
        }

    }
}
