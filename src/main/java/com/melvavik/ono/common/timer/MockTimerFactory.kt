/*
 * Builds timer jobs that keep the delay and block without running them.
 */
package com.melvavik.ono.common.timer

class MockTimerFactory() : ITimerFactory {
    override fun startTimer(runAfter: Long, block: () -> Unit): ITimerJob =
        MockTimerJob(runAfter = runAfter, block = block)
}
