/*
 * Builds a PollFlow from the same arguments and exposes it only as a Flow; with the default
 * didUpdate, every fetch after the first counts as a change and resets the timeout.
 */
@file:JvmName("PollFlowKt")

package com.melvavik.cloud.payments.client.utils

import kotlinx.coroutines.flow.Flow

internal fun <T> pollFlow(
    pollIntervalMs: Long,
    pushForwardTimeoutMs: Long,
    initialResult: T? = null,
    didUpdate: (T, T) -> Boolean = { _, _ -> true },
    shouldContinue: (result: T) -> Boolean,
    fetcher: suspend () -> T
): Flow<T> {
    return PollFlow(
        pollIntervalMs = pollIntervalMs,
        pushForwardTimeoutMs = pushForwardTimeoutMs,
        initialResult = initialResult,
        didUpdate = didUpdate,
        fetcher = fetcher,
        shouldContinue = shouldContinue,
    )
}
