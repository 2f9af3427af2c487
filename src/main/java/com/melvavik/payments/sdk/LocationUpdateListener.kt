/*
 * Converts each Android Location fix into the SDK's Location params and stores it in the static
 * YocoSDK.location, replacing the previous fix.
 */
package com.melvavik.payments.sdk

import android.location.Location
import com.melvavik.payments.sdk.data.params.Location as PaymentLocation

/**
 * Location update listener
 */
internal object LocationUpdateListener : (Location) -> Unit {

    override fun invoke(it: Location) {
        // Accuracy is widened from Float to Double.
        YocoSDK.location = PaymentLocation(it.latitude, it.longitude, it.accuracy.toDouble())
    }
}
