/*
 * Entry point of the cloud payments client, built on the httpClient supplied by
 * BasePlatformClient. It hands out PosDeviceClient instances scoped to one device's path under
 * BASE_PATH, and registers new devices with a POST. registerPosDevice never throws to its caller
 * and returns a Result instead. A 2xx response yields the decoded PosDevice. Any other status
 * yields an ApiErrorException built from the response's ProblemDetail body, or from the status
 * line when that body can't be read.
 */
package com.melvavik.cloud.payments.client

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.CloudPaymentsApi
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest
import com.melvavik.cloud.payments.client.base.BasePlatformClient
import com.melvavik.cloud.payments.client.base.ClientOptions
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class CloudPaymentsClient(clientOptions: ClientOptions) : BasePlatformClient(clientOptions), CloudPaymentsApi {
    init {
        // Napier.base installs the logger process-wide rather than per client instance.
        Napier.base(DebugAntilog(TAG))
    }

    /**
     * The uuid is spliced into the path unencoded, so it must already be path-safe.
     */
    override fun getPosDeviceApiClient(posDevice: PosDevice): PosDeviceClient =
        PosDeviceClient(httpClient, "$BASE_PATH/${posDevice.uuid}")

    override fun getPosDeviceApiClient(posDeviceUuid: String): PosDeviceClient =
        PosDeviceClient(httpClient, "$BASE_PATH/$posDeviceUuid")

    override suspend fun registerPosDevice(request: RegisterPosDeviceRequest): Result<PosDevice> =
        runCatching {
            val builder = HttpRequestBuilder()
            builder.url(BASE_PATH)
            builder.setBody<Any>(request)
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, httpClient).execute()
            if (response.status.value in 200..299) {
                // If the body decodes to null, the cast throws, and the call ends as a failure
                // rather than a null device.
                return@runCatching response.call.bodyNullable(typeInfo<PosDevice>()) as PosDevice
            }
            // Fall back to the HTTP status when the error body can't be read as a ProblemDetail
            val problemDetail = try {
                response.call.bodyNullable(typeInfo<ProblemDetail>()) as ProblemDetail
            } catch (e: Throwable) {
                // For example, a 503 with an unreadable body gives title from the status
                // description, status 503 and type "", and that type is then passed to
                // fromTypeUri.
                ProblemDetail(title = response.status.description, status = response.status.value)
            }
            // Thrown inside runCatching, this becomes the Result failure carrying method, encoded
            // path, status, mapped problem type and the detail.
            throw ApiErrorException(
                response.request.method.value,
                response.request.url.encodedPath,
                response.status.value,
                ProblemTypes.fromTypeUri(problemDetail.type),
                problemDetail,
            )
        }

    private companion object {
        private const val BASE_PATH = "/api/pos/v1/devices"
        private const val TAG = "CloudPaymentsClient"
    }
}
