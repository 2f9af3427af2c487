/*
 * Android helpers for Bluetooth work, written as extension functions. They fetch the Bluetooth
 * manager and adapter from a Context, turn the shared Permissions enum into manifest permission
 * strings, and open an RFCOMM socket to a device. They also check, in a fixed order, whether
 * Bluetooth can be used; that check stops at the first failed step and returns a BlueResponse
 * carrying that step's status.
 */
package cloud.soltatix.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import cloud.soltatix.pigeon.toolbox.BlueResponse
import cloud.soltatix.pigeon.toolbox.Permissions
import cloud.soltatix.pigeon.toolbox.StatusTypes

import java.util.UUID

val Context.bluetoothManager: BluetoothManager get() = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
val Context.bluetoothAdapter: BluetoothAdapter get() = bluetoothManager.adapter


/**
 * The when is exhaustive over Permissions, so adding an enum entry fails to compile here until the
 * entry gets a mapping.
 */
fun Permissions.androidPermission() = when (this) {
    Permissions.BLUETOOTH -> Manifest.permission.BLUETOOTH
    Permissions.BLUETOOTH_SCAN -> Manifest.permission.BLUETOOTH_SCAN
    Permissions.BLUETOOTH_CONNECT -> Manifest.permission.BLUETOOTH_CONNECT
    Permissions.LOCATION_FINE -> Manifest.permission.ACCESS_FINE_LOCATION
}
fun Context.hasPermission(permission: String) =
    ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.hasMyPermission(permission: Permissions) = hasPermission(permission.androidPermission())


/**
 * socket.connect() blocks the calling thread until the link is up or it throws, and a throw
 * reaches the caller. The optional sleep then delays the return by delayMs; zero or negative
 * values skip it.
 */
fun BluetoothDevice.connect(uuid: UUID, insecure: Boolean, delayMs: Long): BluetoothSocket {
    val socket = if (insecure) {
        this.createInsecureRfcommSocketToServiceRecord(uuid)
    } else {
        this.createRfcommSocketToServiceRecord(uuid)
    }

    socket.connect()

    if (delayMs > 0) Thread.sleep(delayMs)

    return socket
}


fun Context.checkBluetoothPrerequisites(permission: Permissions): BlueResponse {
    // The feature check runs first, so the adapter is only read once the device reports Bluetooth
    // hardware.
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
        return BlueResponse(StatusTypes.BLUETOOTH_FEATURE_MISSING)
    } else if (!bluetoothAdapter.isEnabled) {
        return BlueResponse(StatusTypes.BLUETOOTH_TURNED_OFF)
    }

    when {
        // S and R are adjacent API levels, so exactly one branch runs. On S and later the caller's
        // permission is checked; on R and earlier the legacy BLUETOOTH permission is checked,
        // whatever permission was passed.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (!hasMyPermission(permission)) return BlueResponse(StatusTypes.BLUETOOTH_PERMISSION_REQUIRED)
        }

        Build.VERSION.SDK_INT <= Build.VERSION_CODES.R -> {
            if (!hasPermission(Manifest.permission.BLUETOOTH)) return BlueResponse(StatusTypes.BLUETOOTH_PERMISSION_REQUIRED)
        }
    }


    when {
        // Older Android versions also need fine location for Bluetooth scanning
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.R -> {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return BlueResponse(StatusTypes.LOCATION_PERMISSION_REQUIRED)
            }
        }
    }

    return BlueResponse(StatusTypes.SUCCESS)
}
