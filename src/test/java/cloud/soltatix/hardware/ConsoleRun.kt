/*
 * Runs a console script against a freshly set-up MainActivity and returns everything printed as
 * lines, including text written to System.out.
 */
package cloud.soltatix.hardware

import cloud.soltatix.pos.MainActivity
import cloud.soltatix.start.Console
import org.robolectric.Robolectric
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * Starts MainActivity, plays the console commands (the Dart side and the person at the device) and
 * returns the lines that the console and the stand-in devices printed.
 */
fun runConsole(vararg commands: String): List<String> {
    val out = ByteArrayOutputStream()
    val stream = PrintStream(out, true)
    val standardOut = System.out
    // System.out goes to the same buffer so that prints made outside the console are also
    // returned. The finally block restores it even when a command throws.
    System.setOut(stream)
    try {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            Console(stream).run(controller.get(), commands.joinToString("\n").reader().buffered())
        }
    } finally {
        System.setOut(standardOut)
    }
    return out.toString().lines()
}
