/*
 * Defines the shared base for persistent background jobs: each job starts at default priority, is
 * stored by the queue, and is cancelled if it has not finished within two days. When a run throws,
 * the exception type decides between a capped exponential-backoff retry and cancellation.
 * Subclasses only supply the work in onRun.
 */
package com.melvavik.ono.android.api.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.melvavik.ono.android.api.ApiNotInitialisedException
import com.melvavik.ono.common.logging.Logger

internal abstract class ABaseJob protected constructor(
    params: Params = Params(PRIORITY_DEFAULT)
        .persist()
        .overrideDeadlineToCancelInMs(RETRY_CANCELLATION_DEADLINE_MILLIS)
) : Job(params) {

    override fun onAdded() {
        // Do nothing
    }

    override fun shouldReRunOnThrowable(
        throwable: Throwable,
        runCount: Int,
        maxRunCount: Int
    ): RetryConstraint {

        return when {
            // The API is not set up yet, so the job waits and tries again later.
            throwable is ApiNotInitialisedException -> {
                Logger.w(TAG, "Job tried to run before host URL was set. Retrying job.")
                getRetryConstraint(runCount)
            }
            throwable is LogWriteJobException -> {
                Logger.w(TAG, "Job failed with: ${throwable.message} and status code: ${throwable.code}")
                // Codes 401 and 306 cancel the job at once; every other code retries with backoff.
                when (throwable.code) {
                    401,
                    306 -> RetryConstraint.CANCEL
                    else -> getRetryConstraint(runCount)
                }
            }
            else -> {
                // Any other throwable cancels, so an unexpected error never retries.
                Logger.e(TAG, "Job failed for unexpected reason: $throwable")
                RetryConstraint.CANCEL
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        // Do nothing
    }

    override fun getRetryLimit(): Int {
        // The run count never stops retrying; only the cancel branches and the two-day deadline
        // end a job.
        return Int.MAX_VALUE
    }

    /**
     * The library grows the delay exponentially from one minute. minOf then caps it at one hour,
     * so a computed two-hour delay becomes 3,600,000 ms.
     */
    private fun getRetryConstraint(currentRunCount: Int): RetryConstraint {
        val retryConstraint = RetryConstraint
            .createExponentialBackoff(currentRunCount, INITIAL_BACKOFF_MILLIS_ON_RETRY)
        retryConstraint.newDelayInMs =
            minOf(retryConstraint.newDelayInMs, MAX_BACKOFF_MILLIS_ON_RETRY)
        return retryConstraint
    }

    companion object {
        const val TAG = "PaymentService> ABaseJob>"
        const val PRIORITY_LOW = 0
        const val PRIORITY_DEFAULT = 5
        const val PRIORITY_HIGH = 10
        const val INITIAL_BACKOFF_MILLIS_ON_RETRY: Long = 60_000
        const val MAX_BACKOFF_MILLIS_ON_RETRY: Long = 60_000 * 60
        /**
         * 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms, which is two days.
         */
        const val RETRY_CANCELLATION_DEADLINE_MILLIS: Long = 1000L * 60 * 60 * 24 * 2
    }
}
