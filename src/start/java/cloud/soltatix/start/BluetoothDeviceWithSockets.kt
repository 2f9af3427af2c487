/*
 * Overrides Robolectric's RFCOMM socket factory for BluetoothDevice so that every connection
 * attempt gets its own BluetoothSocket.
 */
package cloud.soltatix.start

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.UUID

/**
 * Robolectric's BluetoothDevice, giving a new socket for each RFCOMM connection as Android does
 * (Robolectric's keeps one for all, which stays closed once closed), so that a reader can be
 * connected again after its link dropped.
 */
@Implements(BluetoothDevice::class)
class BluetoothDeviceWithSockets : ShadowBluetoothDevice() {
    /**
     * Every call builds a new socket, so a socket closed earlier cannot affect the next
     * connection.
     */
    @Implementation
    public override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket =
        Shadow.newInstanceOf(BluetoothSocket::class.java)
}
