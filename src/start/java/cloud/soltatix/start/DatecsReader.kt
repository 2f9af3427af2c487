/*
 * Plays the reader at the far end of a GATT connection in Robolectric. As a connection
 * interceptor, onNewGattConnection takes over each new BluetoothGatt: it keeps the app's callback,
 * puts link in its place, builds the discoverable service and then reports the connection. From
 * then on, link passes events on to the app and decodes what the app writes to the transmit
 * characteristic. send pushes messages back as notifications on the receive characteristic.
 */
package cloud.soltatix.start

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import com.melvavik.ono.common.datecs.models.DatecsMessagePacket
import com.melvavik.ono.common.datecs.service.datecs.DatecsMessageQueue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.UUID

/**
 * The Datecs reader's side of its Bluetooth LE link, on Robolectric's GATT: it answers the app's
 * connection and service discovery with the reader's service and characteristics, reports that it is
 * powered ("1") once the app listens to its power, prints each message the app writes to it (read by
 * the app's own Datecs framing) and sends the app the messages that the console names.
 */
class DatecsReader(private val console: Console) : ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    /**
     * Replies are posted to the main looper, so they run after the current callback returns, when
     * the console drains the looper.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Reassembles the chunks the app writes into whole messages. It is reset on each new
     * connection, so a message half read on an earlier link is dropped.
     */
    private val written = DatecsMessageQueue { false }
    /**
     * Null until an app connects; notify dereferences it, so notifications need a connection
     * first.
     */
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var service: BluetoothGattService? = null

    /** Robolectric's GATT calls this link, which hands each callback on to the app's. */
    private val link = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            app?.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            app?.onServicesDiscovered(gatt, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            app?.onDescriptorWrite(gatt, descriptor, status)
            // The power notification is posted only when the app enables notifications on the
            // power characteristic, and only after the app's own descriptor callback has run.
            if (descriptor.characteristic.uuid == POWER) main.post { notify(descriptor.characteristic, "1".toByteArray()) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (characteristic.uuid == TRANSMIT) {
                // The value is copied, so later writes to the characteristic cannot change bytes
                // already queued.
                written.queueReadData(characteristic.value.copyOf()) {
                    console.print("[datecs reader] ${it.command} ${Values.show(it.toStringArray().toList())}")
                }
            }
            // the write is confirmed later, as Android does
            main.post { app?.onCharacteristicWrite(gatt, characteristic, status) }
        }
    }

    override fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        // The app's callback is kept before it is replaced, so every event can still reach it
        // through link.
        app = shadow.gattCallback
        shadow.gattCallback = link
        service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            // The write characteristics get no descriptor; the notify characteristics get the
            // notifications descriptor that the app writes to subscribe.
            listOf(TRANSMIT, CONNECT).forEach { addCharacteristic(characteristic(it, BluetoothGattCharacteristic.PROPERTY_WRITE)) }
            listOf(RECEIVE, POWER).forEach { uuid ->
                val characteristic = characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                characteristic.addDescriptor(BluetoothGattDescriptor(NOTIFICATIONS, BluetoothGattDescriptor.PERMISSION_WRITE))
                addCharacteristic(characteristic)
                // Robolectric lets the app enable notifications only on characteristics allowed
                // here.
                shadow.allowCharacteristicNotification(characteristic)
            }
            shadow.addDiscoverableService(this)
        }
        written.reset()
        this.gatt = gatt
        // Posted, so the connection is reported after this interceptor call has returned.
        main.post { shadow.notifyConnection(gatt.device.address) }
    }

    /** Sends the app a message of this type whose fields are these texts. */
    fun send(type: DatecsMessageType, fields: List<String>) {
        // Throws until an app has connected, because the service exists only from
        // onNewGattConnection on.
        val receive = service?.getCharacteristic(RECEIVE) ?: throw IllegalStateException("no app is connected to the Datecs reader")
        // Each field is followed by a zero byte. For example, fields A and BC give the bytes A, 0,
        // B, C, 0.
        val data = fields.fold(byteArrayOf()) { data, field -> data + field.toByteArray() + 0 }
        // The packet is split into pieces of DatecsMessageQueue.CHUNK_SIZE bytes, the last
        // possibly shorter, and each piece goes out as its own notification.
        DatecsMessagePacket(type, data).toByteArray().toList().chunked(DatecsMessageQueue.CHUNK_SIZE).forEach {
            notify(receive, it.toByteArray())
        }
    }

    private fun notify(characteristic: BluetoothGattCharacteristic, bytes: ByteArray) {
        characteristic.value = bytes
        app?.onCharacteristicChanged(gatt!!, characteristic, bytes)
    }

    private fun characteristic(uuid: UUID, properties: Int) =
        BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_WRITE)

    /**
     * NOTIFICATIONS is the standard Bluetooth client characteristic configuration descriptor; the
     * other UUIDs are the ones the app looks up.
     */
    companion object {
        private val SERVICE = UUID.fromString("d839fc3c-84dd-4c36-9126-187b07255111")
        private val RECEIVE = UUID.fromString("1f6b14c9-97fa-4f1e-aaa6-7e152fdd04f4")
        private val TRANSMIT = UUID.fromString("b378db85-4ec3-4daa-828e-1b99607bd6a0")
        private val POWER = UUID.fromString("22ffc547-1bef-48e2-aa87-b87e23ac0bbd")
        private val CONNECT = UUID.fromString("f953144b-e33a-4079-b202-e3d7c1f3dbb0")
        private val NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
