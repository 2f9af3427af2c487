/*
 * Schedules a one-shot callback: a GlobalScope coroutine on the main dispatcher waits runAfter
 * milliseconds, then runs block, and the returned job wraps that coroutine.
 */
package com.melvavik.ono.android.timer

import com.melvavik.ono.common.timer.ITimerFactory
import com.melvavik.ono.common.timer.ITimerJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AndroidTimerFactory : ITimerFactory {
    override fun startTimer(runAfter: Long, block: () -> Unit): ITimerJob = AndroidTimerJob(
        GlobalScope.launch(Dispatchers.Main) {
            // A zero or negative runAfter makes delay return at once.
            delay(runAfter)
            block()
        }
    )
}
