/*
 * Gets device locations for a callback. The constructor checks fine-location permission and
 * location services, picks a provider, delivers the last known fix if there is one, and then
 * registers a listener for further fixes. Failure at any check is only logged and leaves no
 * listener. Because the constructor starts updates, stopLocationUpdates must be called to end
 * them, and it removes the registered listener.
 */
package com.melvavik.payments.sdk.data.delegates

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

class LocationDelegate(val context: Context, val locationCallback: (Location) -> Unit) {

    /**
     * This is set only when fine-location permission is granted at construction.
     * stopLocationUpdates touches it only after a listener exists, which implies it was set.
     */
    private lateinit var locationManager: LocationManager

    private var locationListener: LocationListener? = null

    init {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (LocationManagerCompat.isLocationEnabled(locationManager)) {
                // Providers are tried in the order GPS, network, then passive. Network is checked
                // against coarse permission and the other two against fine permission. If none is
                // enabled, nothing is read or registered.
                val provider =    if (isProviderEnabled(LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION))
                                      LocationManager.GPS_PROVIDER
                                  else if (isProviderEnabled(LocationManager.NETWORK_PROVIDER, Manifest.permission.ACCESS_COARSE_LOCATION))
                                      LocationManager.NETWORK_PROVIDER
                                  else if (isProviderEnabled(LocationManager.PASSIVE_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION))
                                      LocationManager.PASSIVE_PROVIDER
                                  else null
                provider?.let {
                    // Get last known location
                    val lastKnownLocation = locationManager.getLastKnownLocation(provider)
                    Timber.tag(TAG).d("Last known location $lastKnownLocation")
                    // The callback can run here, inside the constructor, before the caller holds a
                    // reference to the delegate.
                    lastKnownLocation?.let { last ->
                        locationCallback.invoke(last)
                    }
                    // Location listener
                    val listener = object: LocationListener {
                        override fun onLocationChanged(location: Location) {
                            Timber.tag(TAG).d("Location changed $location")
                            locationCallback.invoke(location)
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                            Timber.tag(TAG).d("Provider status changed $provider $status")
                        }

                        override fun onProviderEnabled(provider: String) {
                            Timber.tag(TAG).d("Provider enabled $provider")
                        }

                        override fun onProviderDisabled(provider: String) {
                            Timber.tag(TAG).d("Provider disabled $provider")
                        }

                    }
                    Timber.tag(TAG).d("Request location udpates with provider $provider")
                    // Register the listener with the Location Manager to receive location updates
                    locationManager.requestLocationUpdates(provider, 0, 100f, listener)
                    // The listener is kept so stopLocationUpdates can unregister it.
                    locationListener = listener
                }
            } else {
                Timber.tag(TAG).d("Location services disabled")
            }
        } else {
            Timber.tag(TAG).d("Location permissions missing")
        }
    }

    /**
     * Unregisters the location listener, if one was registered.
     */
    fun stopLocationUpdates() {
        locationListener?.let { locationManager.removeUpdates(it) }
        // Clearing the listener makes a second call do nothing.
        locationListener = null
    }

    fun isProviderEnabled(provider: String, permission: String): Boolean {
        try {
            // A denied permission returns false without touching locationManager. Any exception
            // from the check or the lookup is logged and also yields false.
            return if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                locationManager.isProviderEnabled(provider)
            } else false
        } catch (exception: Exception) {
            Timber.tag(TAG).d("Provider disabled $provider")
            return false
        }
    }

}
