/*
 * Adapts a coroutine Job to ITimerJob so that cancel() cancels that Job inside a runBlocking call.
 */
package com.melvavik.ono.android.timer

import com.melvavik.ono.common.timer.ITimerJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

class AndroidTimerJob(val job: Job) : ITimerJob {
    override fun cancel() {
        runBlocking {
            job.cancel()
        }
    }
}
