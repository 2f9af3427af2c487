/*
 * Creates the Gardazo terminal service for the current environment. On a DEVELOPMENT emulator it
 * returns a mock whose date lambda formats the current time. Elsewhere it puts a QPOS SDK service
 * inside a TerminalCommandQueue and points the shared OnoQposListener back at that queue. It then
 * passes the queue and an UpdateService to GardazoService.
 */
package com.melvavik.ono.android.gardazo

import android.content.Context
import android.text.format.DateFormat
import com.melvavik.ono.android.gardazo.service.QposSDKService
import com.melvavik.ono.android.modules.updating.UpdateService
import com.melvavik.ono.android.utils.EmulatorDetector
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.gardazo.service.GardazoService
import com.melvavik.ono.common.gardazo.service.GardazoServiceProtocol
import com.melvavik.ono.common.gardazo.service.MockGardazoService
import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.OnoQposListener
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.queue.TerminalCommandQueue
import java.util.Date

object GetGardazoService {
    @Throws(Exception::class)
    fun getService(
        context: Context,
        environment: Environment
    ): GardazoServiceProtocol {
        return if(environment == Environment.DEVELOPMENT && EmulatorDetector(context).isEmulator) {
            // The lambda receives a DateFormat pattern and returns the current date rendered with
            // it on each call.
            MockGardazoService(OnoSDK.getDispatch("MockGardazoService"), false) {
                DateFormat.format(it, Date()).toString()
            }
        } else {
            // The listener goes to the SDK service before the queue exists. Its queue reference is
            // set only after the queue is built, so it must not use the queue before then.
            val onoQposListener = OnoQposListener(OnoSDK.getDispatch("OnoQposListener"))
            GardazoService(
                qposCommandQueue = TerminalCommandQueue<IQposSDKService, QposCommandType>(
                    QposSDKService(
                        context,
                        onoQposListener
                    ),
                    OnoSDK.getDispatch("QposCommandQueue")
                ).also { commandQueue ->
                    onoQposListener.qposCommandQueue = commandQueue
                },
                updateService = UpdateService(context),
                OnoSDK.getDispatch("GardazoService")
            )
        }
    }
}
