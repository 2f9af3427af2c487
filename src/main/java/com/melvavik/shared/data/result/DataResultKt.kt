@file:JvmName("DataResultKt")

package com.melvavik.shared.data.result

/**
 * These are `is` checks, so any subclass counts, e.g. CardRemoved reads as succeeded.
 */
val DataResult<*>.succeeded get() = result is StatusResult.Success
val DataResult<*>.failed get() = result is StatusResult.Error
fun DataResult<*>.isLoading() = result is StatusResult.Loading
