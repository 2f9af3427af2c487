/*
 * Receives terminal connection events and only logs the connection info at debug level; nothing is
 * forwarded to the listener.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.events.ConnectionInfo
import com.dallemex.miuralibrary.events.MpiEventHandler
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol

class DeviceConnectedEventHandler(private val listener: OnoMiuraListenerProtocol) : MpiEventHandler<ConnectionInfo> {
    /**
     * Logging tag derived from the class name through OnoMiuraUtils.
     */
    val TAG = OnoMiuraUtils.loggingTag("DeviceConnectedEventHandler")
    override fun handle(connectionInfo: ConnectionInfo) {
        Logger.d(TAG, "connectionInfo: $connectionInfo")
    }
}
