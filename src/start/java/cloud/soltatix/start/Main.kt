/*
 * Runs the console session as a JUnit test class, so Robolectric builds the app around it, prints
 * each failure's stack trace to standard error, and exits with 1 if any test failed.
 */
package cloud.soltatix.start

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * The start: runs [ConsoleSession] (MainActivity under Robolectric, then the console) and exits with
 * 0 when the session ends normally. An argument names a file of console commands; without one the
 * commands come from standard input.
 */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { System.setProperty(ConsoleSession.INPUT_PROPERTY, it) }
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore().run(ConsoleSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
