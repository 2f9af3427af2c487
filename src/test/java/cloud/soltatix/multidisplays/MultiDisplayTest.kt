/*
 * Exercises the multi-display channel through the console. The test counts displays before and
 * after adding one, starts a second Flutter engine on the new display, forwards a call through the
 * proxy channel, then stops and destroys that engine.
 */
package cloud.soltatix.multidisplays

import cloud.soltatix.hardware.runConsole
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiDisplayTest {
    private val methods = "cloud.soltatix/multi-display/methods"

    @Test
    fun showsASecondEngineOnTheCustomerDisplayAndProxiesCallsToIt() {
        // Only call commands are numbered, and display commands are not. So the two flutter_view
        // calls are [3] and [4], the proxied showTotal is [5], stop is [6] and destroy is [7].
        val lines = runConsole(
            "call $methods get_display_count",
            "display add",
            "call $methods get_display_count",
            """call $methods flutter_view {"engineId":"customer","displayIndex":0,"dartEntrypointFunctionName":"customerDisplay"}""",
            """call $methods flutter_view {"engineId":"customer","displayIndex":1,"dartEntrypointFunctionName":"customerDisplay"}""",
            "display",
            """call cloud.soltatix/multi-display/secondary-display/methods/proxy showTotal {"total":"12.50"}""",
            "call $methods stop",
            """call $methods destroy {"engineId":"customer"}""",
        )
        assertTrue(lines.contains("[1] get_display_count -> 1"))
        assertTrue(lines.contains("[2] get_display_count -> 2"))
        // Display index 0 is refused, and the engine then starts on index 1.
        assertTrue(lines.any { it.startsWith("[3] flutter_view error : displayIndex must be greater or equal to 1") })
        assertTrue(lines.contains("[4] flutter_view -> null"))
        // The presentation line names the display and the Dart entrypoint that the engine started
        // with.
        assertTrue(lines.any { it.startsWith("presentation on display 1: ") && it.contains("function: customerDisplay") })
        // The proxied call reaches the secondary engine's own channel under its engineId, with its
        // method and arguments unchanged.
        assertTrue(lines.contains("""dart <- engine 1: customer/cloud.soltatix/multi-display/secondary-display/methods: showTotal {"total":"12.50"}"""))
        assertTrue(lines.contains("[6] stop -> null"))
        assertTrue(lines.contains("[7] destroy -> null"))
    }
}
