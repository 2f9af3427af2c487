/*
 * Abstracts delayed execution behind a factory returning cancellable ITimerJob handles.
 */
package com.melvavik.ono.common.timer

interface ITimerFactory {
    /**
     * Runs [block] after [runAfter] milliseconds unless the returned job is cancelled first.
     */
    fun startTimer(runAfter: Long, block: () -> Unit): ITimerJob
}
