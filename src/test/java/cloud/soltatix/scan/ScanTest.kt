/*
 * Checks that barcodes from the scanners reach Dart's scan event channel, under a UsbManager
 * shadow that can hold connections. The script attaches two USB devices, reads a barcode from the
 * supported one, and checks that init refuses a second init and works again after deinit. Listen
 * and call lines take the bracketed numbers in order; the usb and sunmi lines take none.
 */
package cloud.soltatix.scan

import cloud.soltatix.hardware.runConsole
import cloud.soltatix.start.UsbManagerWithConnections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbManagerWithConnections::class])
class ScanTest {
    @Test
    fun barcodesOfASupportedUsbScannerReachTheScanEvents() {
        val lines = runConsole(
            "listen cloud.soltatix/scan/events",
            "listen cloud.soltatix/scan/usb/device/attached",
            "call cloud.soltatix/scan/methods init",
            // a scanner of the vendor that still needs configuring is reported but not read
            "usb attach 7851 9475 Newland unconfigured",
            "usb attach 7851 9488 Newland HID-POS",
            "usb barcode 12345",
            "call cloud.soltatix/scan/methods init",
            "call cloud.soltatix/scan/methods deinit",
            "call cloud.soltatix/scan/methods init",
            // deinit closed the event channels' sinks: Dart listens again
            "listen cloud.soltatix/scan/events",
            "sunmi scan 67890",
        )
        // Exactly two barcode events: the USB one before deinit and the Sunmi one after the
        // channel is listened to again; nothing comes from the unconfigured device.
        assertEquals(
            listOf("""event cloud.soltatix/scan/events -> "12345"""", """event cloud.soltatix/scan/events -> "67890""""),
            lines.filter { it.startsWith("event cloud.soltatix/scan/events") },
        )
        val attached = lines.filter { it.startsWith("event cloud.soltatix/scan/usb/device/attached") }
        // The attach events come in attach order: the first device is flagged as needing
        // configuration, the second as a supported product.
        assertTrue(attached[0], attached[0].contains("""\"productId\":9475""") && attached[0].contains("""\"requiresConfig\":true"""))
        assertTrue(attached[1], attached[1].contains("""\"productId\":9488""") && attached[1].contains("""\"productIsSupported\":true"""))
        // The two listens are [1] and [2] and the first init is [3], so the repeated init is [4]
        // and fails.
        assertTrue(lines.contains("[4] init error init_fail: Already initialized null"))
        // deinit is [5], so the init after it is [6] and succeeds.
        assertTrue(lines.contains("[6] init -> true"))
    }
}
