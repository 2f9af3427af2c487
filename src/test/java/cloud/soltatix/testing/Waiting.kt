/*
 * Polls a condition for tests while stepping the main looper, giving background threads time
 * between polls, and fails after HANG_MILLIS.
 */
package cloud.soltatix.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** A test takes a state that has not come in this long as a hang; a busy machine stays well inside it. */
const val HANG_MILLIS = 180_000L

/**
 * Runs [step] (by default the main looper's due work), letting background threads run in between,
 * until [condition] holds; fails only when it has not held for [HANG_MILLIS].
 */
fun waitUntil(what: String = "the state", step: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() }, condition: () -> Boolean) {
    // The deadline is fixed once, so the time spent in steps counts against it.
    val end = System.currentTimeMillis() + HANG_MILLIS
    while (!condition()) {
        // The condition is checked before each step, so a wait whose condition already holds runs
        // no step.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        step()
        // Gives background threads 20 ms between polls.
        Thread.sleep(20)
    }
}
