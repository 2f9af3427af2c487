/*
 * Stores a delay and callback but never schedules or runs the callback.
 */
package com.melvavik.ono.common.timer

internal class MockTimerJob(
    val runAfter: Long,
    val block: () -> Unit
) : ITimerJob {
    override fun cancel() {
        // do nothing
    }
}
