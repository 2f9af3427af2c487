package com.melvavik.ono.common.device

/** Generates the device request token (a null or blank result counts as no token). */
internal fun interface IDeviceTokenGenerator {
    /**
     * DeviceTokenHelper catches anything thrown here and treats it as no token.
     */
    fun generateDeviceToken(): String?
}
