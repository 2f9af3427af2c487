/*
 * Drives the fingerprint plug-in end to end with console commands: a USB reader is attached, the
 * Dart-side pigeon calls are typed, and finger presses are played by name. The first test enrols a
 * finger, takes the template out of the completion callback and feeds it back as the stored
 * fingerprints for identification in a fresh run. The second test keeps one activity and one
 * console across several plays to check a capture and a cancelled capture.
 */
package cloud.soltatix.biometrics

import cloud.soltatix.hardware.runConsole
import cloud.soltatix.pos.MainActivity
import cloud.soltatix.start.Console
import cloud.soltatix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class BiometricsTest {
    private val identify = "pigeon BiometricsApi.identification"

    @Test
    fun enrolsAFingerThenIdentifiesItsUserAndNoOtherFinger() {
        // Enrolment gets four presses of the same finger. The final wait gives the asynchronous
        // callbacks time to print before runConsole returns.
        val enrolled = runConsole(
            "usb attach 0x05ba 0x000a U.are.U 4500",
            "pigeon BiometricsApi.init",
            """pigeon BiometricsApi.enrollment {"uuid":"e1","userUuid":"alice","fingerType":"LEFT_INDEX"}""",
            "finger alice-left", "finger alice-left", "finger alice-left", "finger alice-left",
            "wait 500",
        )
        assertTrue(enrolled.any { it.startsWith("""pigeon <- BiometricsCallbacks.onUsbStatusChanged {"usbStatus":"AVAILABLE","caps":{"canCapture":true""") })
        // The [n] prefix counts the calls sent, so [1] is init and [2] is the enrollment. The
        // enrollment's reply is null because its progress and result come back as callbacks.
        assertTrue(enrolled.contains("[2] enrollment -> null"))
        assertTrue(enrolled.any { it.startsWith("pigeon <- BiometricsCallbacks.onEnrollmentProgress {\"uuid\":\"e1\"") })
        val complete = enrolled.single { it.startsWith("pigeon <- BiometricsCallbacks.onEnrollmentComplete") }
        // The template data is a list of signed bytes such as [12,-3,40]. It is captured with its
        // brackets so it can be pasted unchanged into the stored JSON below.
        val template = Regex(""""fmd":\{"data":(\[[-0-9,]+])}""").find(complete)!!.groupValues[1]
        // The list begins with a null entry, so identification must still find e1 when there is an
        // empty slot before it.
        val stored = """{"fingerprints":[null,{"uuid":"e1","userUuid":"alice","fmd":{"data":$template}}]}"""

        // This is a new activity, so only the stored JSON carries the enrolment over. alice-left
        // is pressed before the first identification and bob-right before the second, which makes
        // [2] match e1 and [3] find nothing.
        val identified = runConsole(
            "usb attach 0x05ba 0x000a U.are.U 4500",
            "pigeon BiometricsApi.init",
            "finger alice-left",
            "$identify $stored",
            "wait 200",
            "finger bob-right",
            "$identify $stored",
            "wait 200",
        )
        assertTrue(identified.contains("""[2] identification -> {"success":true,"failedReason":"NONE","matches":[{"uuid":"e1","userUuid":"alice","score":0}]}"""))
        assertTrue(identified.contains("""[3] identification -> {"success":false,"failedReason":"NO_MATCHES","matches":[]}"""))
        // The USB status is reported once in this run, not once for each call.
        assertEquals(1, identified.count { it.contains("onUsbStatusChanged") })
    }

    @Test
    fun capturesAFingerAndAnswersACancelledCapture() {
        // Every play call shares one buffer and one console against the same activity, so call
        // numbers keep counting across the plays.
        val out = ByteArrayOutputStream()
        val console = Console(PrintStream(out, true))
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            fun play(vararg commands: String) = console.run(controller.get(), commands.joinToString("\n").reader().buffered())
            play("usb attach 0x05ba 0x000a U.are.U 4500", "pigeon BiometricsApi.init", "finger alice-left", "pigeon BiometricsApi.capture")
            // The finger was pressed before the capture. The test polls in short waits until the
            // [2] reply is printed.
            waitUntil("the capture", { play("wait 50") }) { "[2] capture" in out.toString() }
            // a cancel that comes before the capture waits for a finger cancels nothing, so it is asked again
            play("pigeon BiometricsApi.capture")
            // Each poll sends another cancel, until one arrives while the capture is waiting and
            // [3] reports the CANCELED error.
            waitUntil("the cancelled capture", { play("pigeon BiometricsApi.cancel", "wait 50") }) { "[3] capture" in out.toString() }
        }
        val lines = out.toString().lines()
        assertTrue(lines.any { it.startsWith("""[2] capture -> {"fmd":""") })
        assertTrue(lines.contains("[3] capture error HARDWARE_ERROR: Capture error: CANCELED"))
    }
}
