/*
 * Polls a suspending fetcher every pollIntervalMs as a cold flow, emitting an optional initial
 * result, the first fetch, and later fetches that didUpdate reports as changed. Each change pushes
 * the pollTimeout deadline forward; a result rejected by shouldContinue cancels the collecting
 * coroutine, and a passed deadline throws PollTimeoutException.
 */
package com.melvavik.cloud.payments.client.utils

import com.melvavik.cloud.payments.client.currentWithEpochMillis
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

internal class PollFlow<T> constructor(
    private val pollIntervalMs: Long,
    private val pushForwardTimeoutMs: Long,
    private val initialResult: T? = null,
    private val didUpdate: (T, T) -> Boolean = { _, _ -> true },
    private val shouldContinue: (result: T) -> Boolean,
    private val fetcher: suspend () -> T
) : AbstractFlow<T>() {

    // The deadline starts counting when the flow is constructed, not when collection begins.
    private var pollTimeout = currentWithEpochMillis() + pushForwardTimeoutMs

    override suspend fun collectSafely(collector: FlowCollector<T>) {

        initialResult?.let {
            collector.emit(it)
            if (!shouldContinue(it)) {
                // cancel the loop
                coroutineContext.cancel()
                return
            }
        }
        tryPoll(collector)
    }

    private tailrec suspend fun tryPoll(
        collector: FlowCollector<T>,
        previousUpdate: T? = null
    ) {

        val update = fetcher()

        when (previousUpdate) {
            null -> {
                collector.emit(update)
            }

            else -> {
                when {
                    (didUpdate(previousUpdate, update)) -> {
                        // reset poll timeout
                        pollTimeout = currentWithEpochMillis() + pushForwardTimeoutMs
                        collector.emit(update)
                    }
                }
            }
        }
        if (!shouldContinue(update)) {
            // cancel the loop
            coroutineContext.cancel()
            return
        }

        // This check runs after shouldContinue, so a final result never times out; for example, a
        // 1000 ms interval with a 5000 ms timeout throws after about five unchanged fetches.
        if (currentWithEpochMillis() > pollTimeout) {
            throw PollTimeoutException("No progress updates since ${pushForwardTimeoutMs} milliseconds")
        }
        delay(pollIntervalMs)
        // Because the function is tailrec, this call compiles to a loop, so long polling does not
        // grow the stack.
        tryPoll(collector, update)
    }
}
