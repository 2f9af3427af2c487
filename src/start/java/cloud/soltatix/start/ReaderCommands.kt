/*
 * Handles three console commands for the card readers. `bluetooth-device` makes a named remote
 * device and broadcasts its discovery. `qpos` prints the recorded calls, sets NFC data or sends a
 * named callback with JSON arguments. `datecs` sends a typed message. One DatecsReader instance
 * intercepts the GATT connections of every device found and also sends those messages.
 */
package cloud.soltatix.start

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import com.gardazo.xpos.QPOSService
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The card readers' side: a Bluetooth device that a search finds, what the QPOS reader answers the
 * app (its listener's callbacks, sent through the QPOS stand-in), and the Datecs reader's messages
 * (sent over the GATT link that [DatecsReader] answers).
 */
class ReaderCommands(console: Console) : Commands(console) {
    private val app get() = RuntimeEnvironment.getApplication()
    private val datecs = DatecsReader(console)

    override fun run(name: String, rest: String): Boolean {
        when (name) {
            "bluetooth-device" -> found(rest)
            "qpos" -> qpos(rest)
            "datecs" -> datecs(rest)
            else -> return false
        }
        return true
    }

    /** A search finds a Bluetooth device with this address and name; its GATT connections reach the Datecs reader. */
    private fun found(rest: String) {
        // Split into two parts only, so the name may hold spaces: `00:11:22:33:44:55 Card Reader
        // 2` gives the name "Card Reader 2".
        val words = rest.split(Regex("\\s+"), limit = 2)
        require(words.size == 2) { "usage: bluetooth-device <address> <name>" }
        val device = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(words[0])
        shadowOf(device).setName(words[1])
        shadowOf(device).setGattConnectionInterceptor(datecs)
        app.sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, words[1])
        )
        console.print("bluetooth: found ${words[1]} at ${device.address}")
    }

    private fun qpos(rest: String) {
        val words = rest.split(Regex("\\s+"), limit = 2)
        // An empty rest splits to one empty word and reaches the usage case.
        when (words[0]) {
            "calls" -> QPOSService.calls().ifEmpty { listOf("(none)") }.forEach { console.print("[qpos reader] $it") }
            "nfc" -> {
                @Suppress("UNCHECKED_CAST")
                QPOSService.setNfcBatchData(Values.parse(words.getOrNull(1)) as Map<String, String>)
                console.print("qpos: NFC batch data set")
            }
            "" -> throw IllegalArgumentException("usage: qpos <callback> [json arguments] | qpos calls | qpos nfc <json>")
            else -> {
                // A missing argument or a null parse gives no arguments. A JSON list is passed as
                // the argument list, and any other value becomes a one-element list: `qpos
                // <callback> 5` sends [5].
                val arguments = when (val parsed = Values.parse(words.getOrNull(1))) {
                    null -> listOf()
                    is List<*> -> parsed
                    else -> listOf(parsed)
                }
                console.print("qpos: " + QPOSService.send(words[0], arguments))
            }
        }
    }

    /** The Datecs reader sends a message: its type, then one text field or a JSON list of fields. */
    private fun datecs(rest: String) {
        val words = rest.split(Regex("\\s+"), limit = 2)
        // Matched against the enum constant names exactly, case included.
        val type = DatecsMessageType.entries.firstOrNull { it.name == words[0] }
            ?: throw IllegalArgumentException("usage: datecs <message type> [text | json list of fields]")
        // Text starting with "[" is read as a JSON list whose strings pass unchanged and whose
        // other elements are rendered by Values.show. Any other text is one field, spaces and all.
        val fields = when (val text = words.getOrNull(1)) {
            null -> listOf()
            else -> if (text.startsWith("[")) (Values.parse(text) as List<*>).map { it as? String ?: Values.show(it) } else listOf(text)
        }
        datecs.send(type, fields)
        // what the app does with it may run on its background threads
        console.waitFor(300)
    }
}
