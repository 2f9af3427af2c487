/*
 * Pairs an optional StatusResult with optional data, and the extensions below classify a result
 * only by the base type of its status.
 */
package com.melvavik.shared.data.result

class DataResult<D> constructor(val result: StatusResult? = null, val data: D? = null) {
    class NetworkException constructor(val error: String): Exception()
    class ServerException constructor(val code: Int, val error: String): Exception()
}

/**
 * When result is null, succeeded, failed and isLoading are all false.
 */
val DataResult<*>.succeeded get() = result is StatusResult.Success
val DataResult<*>.failed get() = result is StatusResult.Error
val DataResult<*>.isLoading get() = result is StatusResult.Loading

/**
 * The same check as the property, for callers that write isLoading().
 */
@JvmName("isLoadingCall")
fun DataResult<*>.isLoading() = isLoading
