/*
 * Forwards terminal status changes to the listener. The library's DeviceStatus is converted into
 * the app's MiuraDeviceStatus, and the status text is passed along unchanged. Each event is logged
 * at debug level first.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.enums.DeviceStatus
import com.dallemex.miuralibrary.events.DeviceStatusChange
import com.dallemex.miuralibrary.events.MpiEventHandler
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol

class DeviceStatusEventHandler(val listener: OnoMiuraListenerProtocol) : MpiEventHandler<DeviceStatusChange> {
    val TAG = OnoMiuraUtils.loggingTag("DeviceStatusEventHandler")
    override fun handle(deviceStatusChange: DeviceStatusChange) {
        Logger.d(TAG, "deviceStatusChange: $deviceStatusChange")
        listener.onDeviceStatusChanged(deviceStatusChange.deviceStatus.toOnoMiuraDeviceStatus(),
                deviceStatusChange.statusText)
    }

    companion object {
        /**
         * Maps the nine listed statuses one to one by name. Any other library value becomes
         * MiuraDeviceStatus.Unknown, so a status missing from this list still reaches the
         * listener, as Unknown, along with its original statusText.
         */
        fun DeviceStatus.toOnoMiuraDeviceStatus() =
                when (this) {
                    DeviceStatus.DevicePoweredOn -> MiuraDeviceStatus.DevicePoweredOn
                    DeviceStatus.PinEntryEvent -> MiuraDeviceStatus.PinEntryEvent
                    DeviceStatus.ApplicationSelection -> MiuraDeviceStatus.ApplicationSelection
                    DeviceStatus.DeviceRebooting -> MiuraDeviceStatus.DeviceRebooting
                    DeviceStatus.DevicePoweringOff -> MiuraDeviceStatus.DevicePoweringOff
                    DeviceStatus.MPIRestarting -> MiuraDeviceStatus.MPIRestarting
                    DeviceStatus.SeePhone -> MiuraDeviceStatus.SeePhone
                    DeviceStatus.SuccessBeep -> MiuraDeviceStatus.SuccessBeep
                    DeviceStatus.ErrorBeep -> MiuraDeviceStatus.ErrorBeep
                    else -> MiuraDeviceStatus.Unknown
                }
    }
}
