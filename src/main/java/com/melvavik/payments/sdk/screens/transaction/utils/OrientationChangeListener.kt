/*
 * Turns raw angles from OrientationEventListener into DeviceOrientation values and reports a
 * change to the callback one second later on the given scope. latestRotation holds the newest
 * detected side. currentRotation changes only after a callback has run. Until then, each reading
 * arriving while the two differ launches another delayed callback.
 */
package com.melvavik.payments.sdk.screens.transaction.utils

import android.content.Context
import android.view.OrientationEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Orientation change listener
 */
internal class OrientationChangeListener constructor(
    val context: Context,
    private val scope: CoroutineScope,
    val onOrientationUpdated: (orientation: DeviceOrientation) -> Unit
) : OrientationEventListener(context) {

    private var latestRotation: DeviceOrientation = DeviceOrientation.UNKNOWN
    private var currentRotation: DeviceOrientation = DeviceOrientation.UNKNOWN

    override fun onOrientationChanged(orientation: Int) {
        // Angles below 35 or from 326 up become CARD_SLOT_TOP. Once TOP is latest, every angle
        // goes to the band checks, so TOP ends only when an angle lands in a band. Angles in the
        // gaps between bands, such as 130, keep the previous value.
        if (orientation in 35..<326 ||
            (latestRotation == DeviceOrientation.CARD_SLOT_TOP)
        ) { // We don't have a reliable top position, so we have a greater threshold for when to detect it
            when {
                (orientation < 215 && orientation >= 146)
                    && latestRotation != DeviceOrientation.CARD_SLOT_BOTTOM -> {
                    latestRotation = DeviceOrientation.CARD_SLOT_BOTTOM
                }

                (orientation < 125 && orientation >= 56)
                    && latestRotation != DeviceOrientation.CARD_SLOT_RIGHT -> {
                    latestRotation = DeviceOrientation.CARD_SLOT_RIGHT
                }

                (orientation < 305 && orientation >= 236)
                    && latestRotation != DeviceOrientation.CARD_SLOT_LEFT -> {
                    latestRotation = DeviceOrientation.CARD_SLOT_LEFT
                }

                else -> {}
            }
        } else {
            latestRotation = DeviceOrientation.CARD_SLOT_TOP
        }

        if (latestRotation != currentRotation) {
            // The callback sends latestRotation as it stands after the delay, not as it was at
            // launch.
            scope.launch {
                delay(ORIENTATION_CHANGE_DELAY)
                onOrientationUpdated.invoke(latestRotation)
                currentRotation = latestRotation
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds between a device's physical orientation change and a screen's graphical
         * orientation change
         */
        private const val ORIENTATION_CHANGE_DELAY = 1000L
    }
}
