package com.melvavik.ono.common.device

import com.melvavik.ono.common.api.ApiHeaderKey

/**
 * Central helper that resolves the device request token through the configured delegate.
 * Safe to call before a delegate is set — returns null gracefully instead of crashing.
 */
internal object DeviceTokenHelper {

    private const val KEY_DEVICE_REQUEST_TOKEN = "deviceRequestToken"

    private var delegate: IDeviceTokenGenerator? = null

    /** Controls which URLs receive the device token header. Defaults to allow-all. */
    private var urlPredicate: (String) -> Boolean = { true }

    fun setDelegate(delegate: IDeviceTokenGenerator?) {
        this.delegate = delegate
    }

    fun setUrlPredicate(urlPredicate: (String) -> Boolean) {
        this.urlPredicate = urlPredicate
    }

    /**
     * A throwable from the delegate and a blank token both become null, so callers just omit the
     * token.
     */
    private fun deviceToken(): String? {
        return try {
            delegate?.generateDeviceToken()?.takeIf { it.isNotBlank() }
        } catch (e: Throwable) {
            null
        }
    }

    /** Metadata map carrying the device token. Empty if token is not yet available. */
    fun deviceTokenMetadata(): Map<String, String> =
        deviceToken()?.let { mapOf(KEY_DEVICE_REQUEST_TOKEN to it) } ?: emptyMap()

    /** Header pair for HTTP requests. Null if token is not yet available or URL is excluded. */
    fun deviceTokenHeader(url: String): Pair<String, String>? {
        // The URL is checked before the delegate is asked, so excluded URLs never trigger token
        // generation.
        if (!urlPredicate(url)) return null
        return deviceToken()?.let { ApiHeaderKey.DEVICE_REQUEST_TOKEN.value to it }
    }
}
