package com.melvavik.shared.domain.internal

/**
 * Do not use this class directly.
 *
 * This provides a shared global instance of [Scheduler].
 *
 */
internal object DefaultScheduler: Scheduler {
    /**
     * Every call is forwarded to whichever delegate is current at call time, so replacing it
     * affects only later calls.
     */
    private var delegate: Scheduler = AsyncScheduler

    /**
     * sets the delegate used in this object.
     * Passing null restores the default [AsyncScheduler].
     */
    fun setDelegate(newDelegate: Scheduler?) {
        delegate = newDelegate ?: AsyncScheduler
    }

    /**
     * Runs task through the current delegate.
     */
    override fun execute(task: () -> Unit) {
        delegate.execute(task)
    }

    override fun postToMainThread(task: () -> Unit) {
        delegate.postToMainThread(task)
    }

    override fun postDelayedToMainThread(delay: Long, task: () -> Unit) {
        delegate.postDelayedToMainThread(delay, task)
    }
}
