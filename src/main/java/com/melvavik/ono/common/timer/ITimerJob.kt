/*
 * Handle from startTimer; cancelling before the delay prevents the block running.
 */
package com.melvavik.ono.common.timer

interface ITimerJob {
    fun cancel()
}
