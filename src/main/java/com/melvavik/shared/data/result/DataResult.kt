package com.melvavik.shared.data.result

/**
 * With both arguments left null, the result is neither succeeded, failed nor loading.
 */
class DataResult<D> constructor(val result: StatusResult? = null, val data: D? = null) {
    class NetworkException constructor(val error: String): Exception()
    class ServerException constructor(val code: Int, val error: String): Exception()
}
