/*
 * Runs scripted console sessions through runConsole and checks the log lines they produce, first
 * on the built-in Sunmi printer and then on an Epson network printer. Each channel call is
 * numbered in script order, and its reply or error is logged as "[n] method -> …" or "[n] method
 * error : …".
 */
package cloud.soltatix.print

import cloud.soltatix.hardware.runConsole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintTest {
    /**
     * Three commands in order: centred text, a left-right row and a QR code of size 8 with
     * correction M. The printer log must show them in that same order.
     */
    private val printObj = """{"commands":[{"name":"text","data":{"value":"Munch\n","modifier":{"align":"center"}}},""" +
        """{"name":"leftright","columns":[{"value":"Total"},{"value":"12.50"}]},""" +
        """{"name":"qrcode","data":{"value":"receipt-42","options":{"size":8,"correction":"M"}}}]}"""

    /**
     * The print method takes the PrintObj as a string inside a "json" field.
     */
    private fun json(text: String) = org.json.JSONObject().put("json", text).toString()

    @Test
    fun printsAPrintObjOnTheBuiltInPrinterInOrder() {
        // In order, the calls are init [1], the PrintObj [2], an empty PrintObj [3] and openDrawer
        // [4].
        val lines = runConsole(
            "sunmi on",
            "call cloud.soltatix/print/methods init",
            "call cloud.soltatix/print/methods print ${json(printObj)}",
            """call cloud.soltatix/print/methods print ${json("""{"commands":[]}""")}""",
            "call cloud.soltatix/print/methods openDrawer",
        )
        val printed = lines.filter { it.startsWith("[sunmi printer]") }
        // Three lines come from the PrintObj's commands and one from the drawer. The empty
        // PrintObj prints nothing.
        assertEquals(4, printed.size)
        assertEquals("[sunmi printer] text (center): Munch", printed[0])
        // The two columns become one text line, padded with spaces between them.
        assertTrue(printed[1], printed[1].matches(Regex("""\[sunmi printer] text: Total +12\.50""")))
        assertEquals("[sunmi printer] qr code: receipt-42 (module 8, error level 1)", printed[2])
        // the drawer gets the ESC/POS pulse that opens it
        assertEquals("[sunmi printer] raw: 1b 70 00 19 fa", printed[3])
        assertTrue(lines.contains("[2] print -> true"))
        assertTrue(lines.any { it.startsWith("[3] print error : PrintObj command has no commands") })
    }

    @Test
    fun printsOnAnEpsonPrinterAndReportsItsErrors() {
        val printer = """"series":"TM_M30","target":"TCP:192.0.2.10""""
        val image = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEUlEQVR42mNgYGD4TwCPBAUAgkg/wZV0VGcAAAAASUVORK5CYII="
        // Call [1] prints, and the wait lets it finish. The printer's cover is then opened for
        // status call [2] and closed again. Call [3] asks for a target that no printer listens on.
        val lines = runConsole(
            "epson printer TCP:192.0.2.10 TM-m30",
            """call cloud.soltatix/print/epson/methods print {$printer,"image":"$image"}""",
            "wait 300",
            "epson status coverOpen 1",
            "call cloud.soltatix/print/epson/methods status {$printer}",
            "epson status coverOpen 0",
            """call cloud.soltatix/print/epson/methods status {"series":"TM_M30","target":"TCP:192.0.2.99"}""",
        )
        // The image comes out 8 by 8, followed by a one-line feed and a cut.
        assertEquals(listOf("image 8x8", "feed 1", "cut"), lines.filter { it.startsWith("[epson") }.map { it.substringAfter("] ") })
        assertTrue(lines.any { it.startsWith("[1] print -> ") && it.contains("""\"success\":true""") })
        // With the cover open, the status call still answers, but with success false and an
        // error_cover_open message.
        assertTrue(lines.any { it.startsWith("[2] status -> ") && it.contains("""\"success\":false,\"message\":\"error_cover_open: \"""") })
        assertTrue(lines.any { it.startsWith("[3] status error : Error whilst connecting to printer") })
    }
}
