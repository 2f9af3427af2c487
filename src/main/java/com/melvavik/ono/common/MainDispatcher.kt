/*
 * Small coroutine and formatting helpers. They post work to the main dispatcher, launch work on
 * the default dispatcher with an exception handler, format floats, create random UUID strings, and
 * run a block under a mutex while sending any failure to a callback.
 */
package com.melvavik.ono.common

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

fun dispatchOnMain(block: () -> Unit) {
    // The launched job belongs to GlobalScope, not to runBlocking, so runBlocking returns as soon
    // as the job is scheduled and does not wait for block to finish.
    runBlocking {
        GlobalScope.launch(Dispatchers.Main) { block() }
    }
}

fun runAsync(
    asyncExceptionHandler: CoroutineExceptionHandler,
    codeBlock: () -> Unit
) {
    CoroutineScope(Dispatchers.Default).launch(asyncExceptionHandler) { codeBlock() }
}

fun formattedAmount(amount: Float, numFractals: Int = 2) =
    String.format(Locale.US, "%.${java.lang.Integer.max(0, numFractals)}f", amount)

fun uuidString() = UUID.randomUUID().toString()

fun runWithLock(mutex: Mutex, lockOwner: String, onError: (Throwable) -> Unit, block: () -> Unit) =
        runBlocking {
            try {
                val owner = "$lockOwner on Android"
                // Mutex.lock throws IllegalStateException if this same owner already holds the
                // lock, so a nested call with the same lockOwner goes to onError instead of
                // deadlocking.
                mutex.lock(owner = owner)
                try {
                    block()
                } finally {
                    mutex.unlock(owner = owner)
                }
            } catch (e: Throwable) {
                // A failure from lock, block or unlock is passed to onError and not rethrown.
                onError(e)
            }
        }
