/*
 * Maps each message class of this API, plus the shared ProblemDetail, to the ProtoAdapter that
 * reads and writes it, so a caller holding only a KClass can find the matching adapter.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.ProtoAdapter
import com.melvavik.api.v1.ProblemDetail
import kotlin.reflect.KClass

object ClientApiAdapters {
  /**
   * The map is read-only, and a class missing from the list gives null from get instead of an
   * adapter.
   */
  public val ADAPTER_MAP: Map<KClass<*>, ProtoAdapter<*>> = mapOf(
    ProblemDetail::class to ProblemDetail.ADAPTER,
    Business::class to Business.ADAPTER,
    PosDevice::class to PosDevice.ADAPTER,
    PosTerminalLink::class to PosTerminalLink.ADAPTER,
    Terminal::class to Terminal.ADAPTER,
    PosPayment::class to PosPayment.ADAPTER,
    PosPaymentRequest::class to PosPaymentRequest.ADAPTER,
    ListTerminalsResponse::class to ListTerminalsResponse.ADAPTER,
    ListPosTerminalLinksResponse::class to ListPosTerminalLinksResponse.ADAPTER,
    RegisterPosDeviceRequest::class to RegisterPosDeviceRequest.ADAPTER,
    TaskExecution::class to TaskExecution.ADAPTER,
    TaskExecutionSummary::class to TaskExecutionSummary.ADAPTER,
    ExecuteTaskRequest::class to ExecuteTaskRequest.ADAPTER,
    ListTasksResponse::class to ListTasksResponse.ADAPTER,
  )
}
