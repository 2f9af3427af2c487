/*
 * Runs background tasks and posts immediate or delayed main-thread tasks.
 */
package com.melvavik.shared.domain.internal

internal interface Scheduler {
    fun execute(task: () -> Unit)
    fun postToMainThread(task: () -> Unit)
    fun postDelayedToMainThread(delay: Long, task: () -> Unit)
}
