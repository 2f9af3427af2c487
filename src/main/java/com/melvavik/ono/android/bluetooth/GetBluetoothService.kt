/*
 * Chooses the Bluetooth implementation: the mock service is used only in DEVELOPMENT on an
 * emulator, and the real service bound to the Android context is used otherwise.
 */
package com.melvavik.ono.android.bluetooth

import android.content.Context
import com.melvavik.ono.android.bluetooth.service.BluetoothService
import com.melvavik.ono.android.utils.EmulatorDetector
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.service.BluetoothServiceProtocol
import com.melvavik.ono.common.bluetooth.service.MockBluetoothService
import com.melvavik.ono.common.enums.Environment

object GetBluetoothService {
    fun getService(
        context: Context,
        environment: Environment
    ): BluetoothServiceProtocol {
        // A physical device in DEVELOPMENT still gets the real service. Every call builds a new
        // instance.
        return if(environment == Environment.DEVELOPMENT && EmulatorDetector(context).isEmulator) {
            MockBluetoothService(OnoSDK.getDispatch("MockBluetoothService"))
        } else {
            BluetoothService(context, OnoSDK.getDispatch("BluetoothService"))
        }
    }
}
