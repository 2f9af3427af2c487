/*
 * Defines the callbacks the Bluetooth layer uses: a connection with the terminal's info and serial
 * number, a failed connection with a message, a disconnection, and each frame received.
 */
package com.melvavik.ono.common.datecs.service.datecs

import com.melvavik.ono.common.datecs.models.DatecsMessagePacket
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo

/**
 * What the Bluetooth link to a Datecs terminal reports to the service above it.
 */
interface IDatecsSDKServiceListener {
    fun onBluetoothConnected(terminal: Terminal, terminalInfo: TerminalInfo, serialNumber: String)
    fun onBluetoothConnectFailed(message: String)
    fun onBluetoothDisconnected()
    fun onBluetoothMessage(packet: DatecsMessagePacket)
}
