@file:JvmName("DataResultKt")

package com.melvavik.shared.data.result

/**
 * These are `is` checks, so any subclass counts, e.g. CardRemoved reads as succeeded.
 */
val DataResult<*>.succeeded get() = result is StatusResult.Success
val DataResult<*>.failed get() = result is StatusResult.Error
val DataResult<*>.isLoading get() = result is StatusResult.Loading

/**
 * The same check as the property, for callers that write isLoading().
 */
@JvmName("isLoadingCall")
fun DataResult<*>.isLoading() = isLoading
