/*
 * Names reader device states and events, including an Unknown entry.
 */
package com.melvavik.ono.common.miura.enums

enum class MiuraDeviceStatus {
    DevicePoweredOn,
    ApplicationSelection,
    DevicePoweringOff,
    DeviceRebooting,
    PinEntryEvent,
    MPIRestarting,
    SuccessBeep,
    ErrorBeep,
    SeePhone,
    Unknown
}
