/*
 * Checks the Bluetooth status and RFCOMM send calls of the toolbox Pigeon API through runConsole.
 * The status calls are expected to go from permission required, to success once BLUETOOTH_CONNECT
 * is granted, to turned off after Bluetooth is switched off. Between them, a
 * connect-send-disconnect with no delays must succeed.
 */
package cloud.soltatix.toolbox

import cloud.soltatix.hardware.runConsole
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolboxTest {
    @Test
    fun reportsTheBluetoothStatusAndSendsOverRfcomm() {
        // The request names the target address, the service UUID, a secure socket, zero delays on
        // both sides and a two-byte payload.
        val payload = """{"target":{"address":"00:11:22:33:44:55"},"serviceUuid":"00001101-0000-1000-8000-00805F9B34FB",""" +
            """"insecure":false,"delayAfterConnectingMs":0,"payload":[72,105],"delayBeforeClosingMs":0}"""
        val lines = runConsole(
            "pigeon ToolboxApi.bluetoothStatus",
            "permission grant BLUETOOTH_CONNECT",
            "pigeon ToolboxApi.bluetoothStatus",
            "pigeon ToolboxApi.bluetoothConnectSendDisconnect $payload",
            "bluetooth off",
            "pigeon ToolboxApi.bluetoothStatus",
        )
        assertEquals(
            listOf(
                """[1] bluetoothStatus -> {"status":"BLUETOOTH_PERMISSION_REQUIRED"}""",
                """[2] bluetoothStatus -> {"status":"SUCCESS"}""",
                """[3] bluetoothConnectSendDisconnect -> {"status":"SUCCESS"}""",
                """[4] bluetoothStatus -> {"status":"BLUETOOTH_TURNED_OFF"}""",
            ),
            lines.filter { it.startsWith("[") && !it.startsWith("[Robolectric") },
        )
    }
}
