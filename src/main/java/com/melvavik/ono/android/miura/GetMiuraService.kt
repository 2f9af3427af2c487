/*
 * Chooses which card terminal service the SDK uses. In the development environment on an emulator,
 * it returns a mock that formats date patterns against the current time. Otherwise it builds the
 * real chain: the listener and SDK service feed a terminal command queue, which MiuraService
 * drives together with an update service.
 */
package com.melvavik.ono.android.miura

import android.content.Context
import android.text.format.DateFormat
import com.melvavik.ono.android.miura.service.MiuraSDKService
import com.melvavik.ono.android.modules.updating.UpdateService
import com.melvavik.ono.android.utils.EmulatorDetector
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.miura.service.MiuraService
import com.melvavik.ono.common.miura.service.MockOnoMiuraService
import com.melvavik.ono.common.miura.service.OnoMiuraServiceProtocol
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListener
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.queue.TerminalCommandQueue
import java.util.Date

object GetMiuraService {
    fun getService(context: Context, environment: Environment): OnoMiuraServiceProtocol {
        // Use MockOnoMiuraService if the environment is development and we are running on an emulator
        return if (environment == Environment.DEVELOPMENT && EmulatorDetector(context).isEmulator) {
            // The lambda formats a given pattern string against the current date.
            MockOnoMiuraService(OnoSDK.getDispatch("MockMiuraService"), false, "Android Emulator") { it: String ->
                DateFormat.format(it, Date()).toString()
            }
        } else {
            val listener: OnoMiuraListener = OnoMiuraListener(OnoSDK.getDispatch("OnoMiuraListener"))
            val sdkService = MiuraSDKService(listener)
            val commandQueue = TerminalCommandQueue<IMiuraSDKService, MiuraCommandType>(sdkService, OnoSDK.getDispatch("MiuraCommandQueue"))
            // The queue can only be built after the SDK service that holds the listener, and the
            // listener needs the queue, so this link is set after construction.
            listener.miuraCommandQueue = commandQueue

            MiuraService(commandQueue, OnoSDK.getDispatch("MiuraService"), UpdateService(context))
        }
    }
}
