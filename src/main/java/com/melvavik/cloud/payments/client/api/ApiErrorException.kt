/*
 * Runtime exception for a failed API request that keeps its method, path, status code, problem
 * type and problem detail. The message shows the first three, e.g. "POST /v1/tasks (409)".
 */
package com.melvavik.cloud.payments.client.api

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes

class ApiErrorException(
        val httpMethod: String,
        val requestPath: String,
        val httpStatusCode: Int,
        val problemType: ProblemTypes,
        val problemDetail: ProblemDetail,
        cause: Throwable? = null
) :
        RuntimeException(
                "Error occurred while performing API request: $httpMethod $requestPath ($httpStatusCode)",
                cause
        )
