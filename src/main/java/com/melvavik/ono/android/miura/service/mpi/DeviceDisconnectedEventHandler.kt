/*
 * Handles a terminal disconnection event by logging its connection info at debug level and then
 * telling the listener the terminal disconnected.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.events.ConnectionInfo
import com.dallemex.miuralibrary.events.MpiEventHandler
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol

class DeviceDisconnectedEventHandler(private val listener: OnoMiuraListenerProtocol) : MpiEventHandler<ConnectionInfo> {
    val TAG = OnoMiuraUtils.loggingTag("DeviceDisconnectedEventHandler")
    override fun handle(connectionInfo: ConnectionInfo) {
        Logger.d(TAG, "connectionInfo: $connectionInfo")
        // The listener receives only the notification, not the connection details.
        listener.terminalDisconnected()
    }
}
