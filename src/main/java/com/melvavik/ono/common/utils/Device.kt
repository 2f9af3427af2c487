/*
 * Returns the Android build's display identifier as the device name.
 */
package com.melvavik.ono.common.utils

import android.os.Build

class Device {
    companion object {
        fun name(): String = Build.DISPLAY
    }
}
