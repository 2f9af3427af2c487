/*
 * Implements ToolboxApi. It opens the Bluetooth, location or general system settings screens,
 * reports whether Bluetooth is ready, and sends one payload over Bluetooth. Each settings opener
 * starts an activity from the plugin's application context, and if the specific screen cannot be
 * launched it falls back to the main settings screen. The send checks prerequisites first. It then
 * connects by address and service UUID, writes, optionally waits and closes, and turns I/O
 * failures into a status.
 */
package cloud.soltatix.toolbox

import android.content.Context
import android.content.Intent
import android.provider.Settings

import cloud.soltatix.bluetooth.checkBluetoothPrerequisites
import cloud.soltatix.bluetooth.connect
import cloud.soltatix.bluetooth.bluetoothAdapter
import cloud.soltatix.pigeon.toolbox.BlueResponse
import cloud.soltatix.pigeon.toolbox.CommsPayload
import cloud.soltatix.pigeon.toolbox.Permissions
import cloud.soltatix.pigeon.toolbox.StatusTypes
import cloud.soltatix.pigeon.toolbox.ToolboxApi
import cloud.soltatix.util.IClosable

import io.flutter.embedding.engine.plugins.FlutterPlugin

import java.io.IOException
import java.util.UUID

import timber.log.Timber

class ToolboxService(private val context: Context, val binding: FlutterPlugin.FlutterPluginBinding) : ToolboxApi,
    IClosable {
    private var TAG = "TOOLBOX"

    override fun openBluetoothSettings() {
        openSetting(Settings.ACTION_BLUETOOTH_SETTINGS)
    }

    override fun openLocationSettings() {
        openSetting(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }

    private fun openSetting(name: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
            // application context, not from an activity.
            val intent = Intent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            binding.applicationContext.startActivity(intent)
        } catch (_: Exception) {
            openSystemSettings()
        }
    }

    private fun openSystemSettings() {
        val intent = Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        binding.applicationContext.startActivity(intent)
    }

    override fun bluetoothStatus(): BlueResponse {
        return context.checkBluetoothPrerequisites(Permissions.BLUETOOTH_CONNECT)
    }

    override fun bluetoothConnectSendDisconnect(payload: CommsPayload): BlueResponse {
        var stage = StatusTypes.SUCCESS
        // If this check returns any status other than SUCCESS, that response is returned as is and
        // no connection is attempted.
        val prr = context.checkBluetoothPrerequisites(Permissions.BLUETOOTH_CONNECT)
        if (stage != prr.status) {
            return prr
        }
        // Tells which stage an IOException came from: false means connecting failed, and true
        // means writing or closing failed.
        var connected = false
        try {
            val device = context.bluetoothAdapter.getRemoteDevice(payload.target.address);
            val uuid = UUID.fromString(payload.serviceUuid);
            // use closes the socket when the block ends, including when the write throws.
            device.connect(uuid, payload.insecure, payload.delayAfterConnectingMs).use { socket ->
            connected = true

            socket.outputStream.write(payload.payload);
            socket.outputStream.flush();

            // A delay of zero or less skips the wait.
            if (payload.delayBeforeClosingMs > 0) {
                Thread.sleep(payload.delayBeforeClosingMs);
            }

            socket.outputStream.close();
            socket.inputStream.close();
            socket.close();
            }
        } catch (ex: IOException) {
            Timber.tag(TAG).e(ex)
            // For example, a write failure after a successful connect yields
            // BLUETOOTH_SEND_FAILED.
            stage = if (connected) StatusTypes.BLUETOOTH_SEND_FAILED else StatusTypes.BLUETOOTH_CONNECT_FAILED;
        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)

            throw ex;
        }
        return BlueResponse(status = stage);
    }

    override fun close() {
    }
}
