/*
 * Turns `miura` console lines into calls on the reader object's hooks or, for `device`, into a
 * bonded Bluetooth device announced by a discovery broadcast. Every recognised subcommand ends
 * with a short wait so the app's reader threads can react before the next line is read. An unknown
 * subcommand, or a line short of an argument, throws with USAGE.
 */
package cloud.soltatix.start

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import com.dallemex.miuralibrary.MiuraReader
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Miura reader's side: the reader as a Bluetooth device paired with the phone, and the person
 * at the reader (keys, numbers, cards) through the Miura SDK stand-in's hooks.
 */
class MiuraCommands(console: Console) : Commands(console) {
    private val app get() = RuntimeEnvironment.getApplication()

    override fun run(name: String, rest: String): Boolean {
        if (name != "miura") return false
        // Split on whitespace, so an empty rest gives one empty word and reaches the usage error;
        // `arg` throws the same usage text when a position is past the end.
        val words = rest.split(Regex("\\s+"))
        val arg = { index: Int -> words.getOrNull(index) ?: throw IllegalArgumentException(USAGE) }
        // For `device`, every word after the address forms the name: `miura device
        // 00:11:22:33:44:55 Front Reader` names it "Front Reader". For `key`, any word other than
        // cancel or enter must parse as an Int.
        when (words[0]) {
            "device" -> device(arg(1), words.drop(2).joinToString(" ").ifEmpty { "Miura 456789" })
            "key" -> MiuraReader.pressKey(
                when (arg(1)) {
                    "cancel" -> MiuraReader.KEY_CANCEL
                    "enter" -> MiuraReader.KEY_ENTER
                    else -> arg(1).toInt()
                }
            )
            "enter" -> MiuraReader.enterNumber(arg(1))
            "insert" -> MiuraReader.insertCard(arg(1), words.getOrNull(2))
            "swipe" -> MiuraReader.swipeCard(arg(1), words.getOrNull(2))
            "tap" -> MiuraReader.tapCard(arg(1))
            "remove" -> MiuraReader.removeCard()
            "battery", "keys", "serial" -> {
                // Only the exact words `charging` and `loaded` turn their flag on; any other word
                // turns it off.
                when (words[0]) {
                    "battery" -> MiuraReader.battery(arg(1).toInt(), words.getOrNull(2) == "charging")
                    "keys" -> MiuraReader.keys(arg(1) == "loaded")
                    else -> MiuraReader.serial(arg(1))
                }
                console.print("miura: reader's ${words[0]} ${words.drop(1).joinToString(" ")}")
            }
            else -> throw IllegalArgumentException(USAGE)
        }
        // what the reader reports reaches the app on its background threads
        console.waitFor(300)
        return true
    }

    /** The reader, paired with the phone (as in its Bluetooth settings), is found by a search. */
    private fun device(address: String, name: String) {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // Adding the device to the adapter's bonded set lets the app find it among paired devices,
        // not only through the discovery broadcast.
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        app.sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name)
        )
        console.print("bluetooth: found $name at ${device.address} (paired)")
    }

    companion object {
        const val USAGE = "usage: miura device <address> [name] | key cancel|enter|<index> | enter <digits> | " +
            "insert <pan> [pin] | swipe <pan> [service code] | tap <pan> | remove | battery <level> [charging] | " +
            "keys loaded|missing | serial <serial>"
    }
}
