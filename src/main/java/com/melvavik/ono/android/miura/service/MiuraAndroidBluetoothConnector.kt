/*
 * Gives the terminal library input and output streams over a Bluetooth RFCOMM socket to an already
 * paired device, chosen by its address. connect opens a socket only when none is connected, and
 * disconnect closes it and drops it. The stream getters throw IOException while no socket exists,
 * so connect must come before any reading or writing.
 */
package com.melvavik.ono.android.miura.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.dallemex.miuralibrary.comms.Connector
import com.dallemex.miuralibrary.comms.MpiProtocolSession
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * [Connector] implementation that hooks into the Android BluetoothDevice
 * API to provide a communication interface with the card terminal.
 *
 * @see Connector
 */
internal class MiuraAndroidBluetoothConnector(private val btDeviceAddress: String) : Connector() {

    companion object {
        /**
         * This service record UUID is passed to the RFCOMM socket request on the paired device.
         */
        private val SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    private var mSocket: BluetoothSocket? = null

    override fun isConnected(): Boolean {
        return mSocket?.isConnected ?: false
    }

    @Throws(IOException::class)
    override fun connect() {
        if (!isConnected()) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                ?: throw IOException("Bluetooth not supported on this device?")

            // Only bonded devices are searched, so an unpaired address fails here with IOException
            // and no discovery is attempted.
            val pairedDevice = bluetoothAdapter.bondedDevices.find {
                it.address == btDeviceAddress
            } ?: throw IOException("Device($btDeviceAddress) is not paired to this device")

            mSocket = pairedDevice.createRfcommSocketToServiceRecord(SERIAL_UUID)
            mSocket?.connect()
        }
    }

    @Throws(IOException::class)
    override fun disconnect(closingSession: MpiProtocolSession) {
        mSocket?.close()
        // Clearing the field makes isConnected false and lets a later connect create a fresh
        // socket.
        mSocket = null
    }

    @Throws(IOException::class)
    override fun getInputStream(): InputStream {
        return mSocket?.inputStream ?: throw IOException("BluetoothSocket is closed")
    }

    @Throws(IOException::class)
    override fun getOutputStream(): OutputStream {
        return mSocket?.outputStream ?: throw IOException("BluetoothSocket is closed")
    }
}
