/*
 * Reports the device's network state to the app through Robolectric's connectivity shadow. Each
 * change replaces the capabilities of one network and notifies every registered callback.
 * Construction reports online, so the app starts with internet.
 */
package cloud.soltatix.start

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device's network: online (a validated internet connection, as the session starts) or offline,
 * told to the app's network callbacks as the platform would.
 */
class NetworkCommands(console: Console) : Commands(console) {
    private val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    private val shadow = Shadow.extract<ShadowConnectivityManager>(connectivityManager)
    /**
     * Read once, so every later online or offline change concerns the same network object.
     */
    private val network = connectivityManager.activeNetwork

    init {
        online(true)
    }

    override fun run(name: String, rest: String): Boolean {
        if (name != "network") return false
        // Trimmed, so surrounding spaces are ignored; any other word throws before anything is
        // printed.
        when (rest.trim()) {
            "online" -> online(true)
            "offline" -> online(false)
            else -> throw IllegalArgumentException("usage: network online|offline")
        }
        console.print("network: ${rest.trim()}")
        return true
    }

    private fun online(online: Boolean) {
        // Wi-Fi transport is always set; offline leaves the network without the internet and
        // validated capabilities.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            Shadow.extract<ShadowNetworkCapabilities>(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            if (online) {
                Shadow.extract<ShadowNetworkCapabilities>(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                Shadow.extract<ShadowNetworkCapabilities>(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        }
        shadow.setNetworkCapabilities(network, capabilities)
        // Online gives each callback onAvailable and then onCapabilitiesChanged with the new
        // capabilities; offline gives only onLost.
        shadow.networkCallbacks.forEach {
            if (online) {
                it.onAvailable(network)
                it.onCapabilitiesChanged(network, capabilities)
            } else it.onLost(network)
        }
    }
}
