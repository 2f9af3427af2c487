/*
 * Base activity for the SDK's screens that keeps the window's screen flags current and handles
 * permission, audio and printer-settings results. Flags are reapplied through updateScreenFlags on
 * create, resume, focus gain, configuration change and every navigation destination change. The
 * destination listener is attached to the navHost controller in onResume and detached in onPause,
 * so each resume cycle registers it once. Permission arrays are picked by OS level, and a matching
 * printer-settings result replaces the SDK's shared printerConfig value through the receipt
 * delegate.
 */
package com.melvavik.payments.sdk.screens.core

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.extensions.updateScreenFlags
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

import pub.devrel.easypermissions.EasyPermissions

open class BaseActivity : AppCompatActivity(), KoinComponent {

    /**
     * Overrides the KoinComponent default so dependencies in subclasses resolve from the SDK's
     * koinService container.
     */
    override fun getKoin(): Koin = YocoSDK.koinService.getKoin()

    var cancelListener: OnCancelListener? = null

    private var controller: NavController? = null

    /**
     * Runs on each destination change, so flags follow the screen currently shown by the
     * navigation graph.
     */
    private val listener = NavController.OnDestinationChangedListener { _, _, _ ->
        window?.let { it.updateScreenFlags(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let { it.updateScreenFlags(this) }
    }

    override fun onResume() {
        super.onResume()
        // The controller is looked up on every resume; if navHost is missing or is not a
        // NavHostFragment, controller becomes null, no listener is added and onPause removes
        // nothing.
        controller = (supportFragmentManager.findFragmentById(R.id.navHost) as? NavHostFragment)
            ?.navController.also {
                it?.addOnDestinationChangedListener(listener)
            }

        // Update in onResume
        window?.let { it.updateScreenFlags(this) }
    }

    override fun onPause() {
        controller?.removeOnDestinationChangedListener(listener)
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window?.let { it.updateScreenFlags(this) }
        }
    }

    /**
     * Returns true at the first output of type Bluetooth A2DP, USB accessory or USB device; any
     * other output type, such as the built-in speaker, is ignored, so a device with only those
     * gives false.
     */
    fun isSpeakerConnected(): Boolean {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in devices) {
            if (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                device.type == AudioDeviceInfo.TYPE_USB_ACCESSORY ||
                device.type == AudioDeviceInfo.TYPE_USB_DEVICE
            ) {
                return true
            }
        }
        return false
    }

    @Deprecated("Needs to be migrated")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK with a request code equal to the printer config's
        // settingsRequestCode; when printerConfig or its value is null the comparison is false and
        // nothing changes.
        if (resultCode == RESULT_OK) {
            if (requestCode == YocoSDK.printerConfig?.value?.settingsRequestCode) {
                if (YocoSDK.paymentParams?.receiptDelegate?.shouldUpdatePrinterConfig(data) == true) {
                    // Whatever updatePrinterConfig returns, null included, is stored as the new
                    // value.
                    YocoSDK.printerConfig?.value =
                        YocoSDK.paymentParams?.receiptDelegate?.updatePrinterConfig(data)
                }
            }
        }
    }

    fun requestPermissions() {
        // Uses request code 0; the answer arrives in onRequestPermissionsResult below.
        ActivityCompat.requestPermissions(
            this,
            getPermissions(),
            0
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passing this as receiver lets EasyPermissions dispatch the grant or denial to this
        // activity's callbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Extra entries are ignored; on Android 12+ a list holding only the two location permissions
     * and network state returns false because both Bluetooth permissions are missing, and an empty
     * list is always false.
     */
    fun hasAllPermissions(perms: List<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if app has permissions on Android 12+
            if (perms.containsAll(ALL_PERMISSIONS.toList())) {
                return true
            }
        } else {
            // Check if app has permissions on older devices
            if (perms.containsAll(OLDER_OS_PERMISSIONS.toList())) {
                return true
            }
        }
        return false
    }

    fun getPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ALL_PERMISSIONS
        } else {
            OLDER_OS_PERMISSIONS
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the config changes, update the screen flags
        window.updateScreenFlags(this)
    }

    companion object {
        /**
         * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (S),
         * which is why older devices use the shorter set.
         */
        val ALL_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        val OLDER_OS_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
    }
}
