/*
 * Wraps the POS device HTTP endpoints under basePath in suspend functions that each return a
 * Result, and builds polling flows on top of them for terminal links, payments and task
 * executions. Every endpoint method builds a request and executes it with the shared HttpClient.
 * On a 2xx status it decodes the success body; on any other status it raises ApiErrorException,
 * which runCatching turns into a failed Result. Each polling method calls an endpoint once,
 * unwraps the result with getOrThrow, then hands pollFlow a fetcher plus change and continue
 * predicates. Payment and task polling use two start timestamps kept on the instance, and the
 * start methods set them before any fetcher checks them.
 */
package com.melvavik.cloud.payments.client.pos

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.currentWithEpochMillis
import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.PosDeviceApi
import com.melvavik.cloud.payments.client.api.v1.ExecuteTaskRequest
import com.melvavik.cloud.payments.client.api.v1.ListPosTerminalLinksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTasksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.cloud.payments.client.api.v1.Terminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel
import com.melvavik.cloud.payments.client.base.BasePlatformClient
import com.melvavik.cloud.payments.client.utils.PollTimeoutException
import com.melvavik.cloud.payments.client.utils.pollFlow

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod

import kotlinx.coroutines.flow.Flow

/**
 * PosDeviceClient is a client for the POS device API.
 */
class PosDeviceClient(private val httpClient: HttpClient, private val basePath: String):
  PosDeviceApi {
  /**
   * Epoch-millisecond time recorded by startPosPaymentWithPolling just before the payment is
   * created; checkStartPaymentTimeout measures its window from it. It is one field per client
   * instance, not per flow, so the most recent start call sets the reference value.
   */
  private var startPaymentTime: Long = 0L
  /**
   * Epoch-millisecond time set by startTaskWithPolling just before executeTask;
   * checkStartTaskTimeout measures from it, and like startPaymentTime it is shared by the whole
   * instance.
   */
  private var startTaskTime: Long = 0L

  /**
   * Sends a GET to basePath itself. A status of 200 to 299 decodes the body as PosDevice, and any
   * other status becomes an ApiErrorException. Because the whole exchange runs inside runCatching,
   * network and decoding errors also come back as Result.failure instead of being thrown.
   */
  override suspend fun fetchPosDevice(): Result<PosDevice> {
    return runCatching {
      // HttpStatement.execute() returns the received response, and the body is read afterwards
      // through httpResponse.call.
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url(basePath)
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosDevice>()
      }

      // The error body is decoded as a problem document when possible. If that decoding throws for
      // any reason, a minimal ProblemDetail is built from the status line instead, e.g. a 503 with
      // a non-JSON body gives the status description as title, status 503 and no type.
      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      // The exception records the method and encoded path actually sent, plus the status code. It
      // also maps the problem's type URI through ProblemTypes.fromTypeUri so callers can branch on
      // it. Because it is thrown inside runCatching, callers receive it as Result.failure.
      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Same request and response handling as fetchPosDevice, for one terminal at
   * terminals/{terminalUuid}. An unknown UUID comes back as whatever non-2xx status the server
   * sends, wrapped in ApiErrorException.
   */
  override suspend fun fetchTerminal(terminalUuid: String): Result<Terminal> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/terminals/$terminalUuid")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<Terminal>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Creates the link with a bodiless POST on the same terminals/{terminalUuid}/link path that
   * fetchTerminalLinkForTerminal reads with GET.
   */
  override suspend fun linkToTerminal(terminalUuid: String): Result<PosTerminalLink> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/terminals/$terminalUuid/link")
          // Marks the request with the IDEMPOTENT attribute key from BasePlatformClient. This is
          // the only request in the class that sets it; the payment start, payment cancel and task
          // execution POSTs are not marked.
          attributes.put(BasePlatformClient.IDEMPOTENT, true)
          method = HttpMethod.Post
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosTerminalLink>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Plain GET on links; unlike listTerminals and listTaskExecutions it sends no paging parameters.
   */
  override suspend fun listTerminalLinks(): Result<ListPosTerminalLinksResponse> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/links")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<ListPosTerminalLinksResponse>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Reads one link by its own UUID. linkToTerminalWithPolling uses this as its fetcher, so a
   * failed Result here is rethrown inside that fetcher.
   */
  override suspend fun fetchTerminalLink(
    posTerminalLinkUuid: String
  ): Result<PosTerminalLink> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/links/$posTerminalLinkUuid")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosTerminalLink>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Uses DELETE on the same links/{uuid} path as fetchTerminalLink, and a 2xx body is decoded as
   * the affected PosTerminalLink.
   */
  override suspend fun disconnectTerminalLink(
    posTerminalLinkUuid: String
  ): Result<PosTerminalLink> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/links/$posTerminalLinkUuid")
          method = HttpMethod.Delete
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosTerminalLink>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Looks a link up by terminal UUID instead of by link UUID, through a GET on the path that
   * linkToTerminal POSTs to.
   */
  override suspend fun fetchTerminalLinkForTerminal(
    terminalUuid: String
  ): Result<PosTerminalLink> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/terminals/$terminalUuid/link")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosTerminalLink>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Every filter is optional: a null pageNo, pageSize or includeState adds no query parameter, and
   * passing no terminalModel values adds none.
   */
  override suspend fun listTerminals(
    pageNo: Int?,
    pageSize: Int?,
    vararg terminalModel: TerminalModel,
    includeState: Boolean?
  ): Result<ListTerminalsResponse> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          // The base URL is set first, and the url { } block then appends query parameters to it,
          // so they follow the terminals path.
          url("$basePath/terminals")
          url {
            pageNo?.let { parameters.append("page_no", it.toString()) }
            pageSize?.let { parameters.append("page_size", it.toString()) }
            terminalModel?.let {
              // Each model becomes its own terminal_model parameter in its toString() form.
              // Passing two models therefore yields terminal_model twice in the query, not one
              // joined value.
              for (iterationTerminalModel in terminalModel) {
                parameters.append("terminal_model", iterationTerminalModel.toString())
              }
            }
            includeState?.let { parameters.append("include_state", it.toString()) }
          }
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<ListTerminalsResponse>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }


  /**
   * Sends the request object as the POST body; its serialization depends on how httpClient was
   * built, since nothing here sets a content type. The returned PosPayment is the starting point
   * for startPosPaymentWithPolling.
   */
  override suspend fun startPosPayment(
    request: PosPaymentRequest
  ): Result<PosPayment> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/payments")
          setBody(request)
          method = HttpMethod.Post
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosPayment>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Finds a payment by the request UUID it was started with, sent as the request_uuid query
   * parameter on payments, rather than by payment UUID in the path.
   */
  override suspend fun queryForPosPayment(requestUuid: String): Result<PosPayment> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/payments")
          url {
            requestUuid?.let { parameters.append("request_uuid", it) }
          }
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosPayment>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Fetches by payment UUID; the fetcher of both payment polling flows calls this on every poll.
   */
  override suspend fun fetchPosPayment(posPaymentUuid: String): Result<PosPayment> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/payments/$posPaymentUuid")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosPayment>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Cancellation is a POST to payments/{uuid}/cancel with no body, and a 2xx response is decoded
   * as a PosPayment.
   */
  override suspend fun cancelPosPayment(posPaymentUuid: String): Result<PosPayment> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/payments/$posPaymentUuid/cancel")
          method = HttpMethod.Post
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<PosPayment>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Task counterpart of startPosPayment: the request goes out as the POST body, and
   * startTaskWithPolling begins with this call.
   */
  override suspend fun executeTask(
    request: ExecuteTaskRequest
  ): Result<TaskExecution> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/tasks")
          setBody(request)
          method = HttpMethod.Post
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<TaskExecution>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Reads one task execution by UUID; pollForTask's fetcher calls it on every poll.
   */
  override suspend fun fetchTaskExecution(taskExecutionUuid: String): Result<TaskExecution> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/tasks/$taskExecutionUuid")
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<TaskExecution>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Lists executions filtered by request_uuid. page_no and page_size are appended only when
   * non-null.
   */
  override suspend fun listTaskExecutions(
    requestUuid: String,
    pageNo: Int?,
    pageSize: Int?
  ): Result<ListTasksResponse> {
    return runCatching {
      val httpResponse: HttpResponse = HttpStatement(
        HttpRequestBuilder().apply {
          url("$basePath/tasks")
          url {
            requestUuid?.let { parameters.append("request_uuid", it) }
            pageNo?.let { parameters.append("page_no", it.toString()) }
            pageSize?.let { parameters.append("page_size", it.toString()) }
          }
          method = HttpMethod.Get
        },
        httpClient
      ).execute()

      if (httpResponse.status.value in 200..299) {
        return@runCatching httpResponse.call.body<ListTasksResponse>()
      }

      val problemJson = try {
        httpResponse.call.body<ProblemDetail>()
      } catch (e: Throwable) {
        ProblemDetail(
          title = httpResponse.status.description,
          status = httpResponse.status.value
        )
      }

      throw ApiErrorException(
        httpMethod = httpResponse.request.method.value,
        requestPath = httpResponse.request.url.encodedPath,
        httpStatusCode = httpResponse.status.value,
        problemType = ProblemTypes.fromTypeUri(problemJson.type),
        problemDetail = problemJson
      )
    }
  }

  /**
   * Creates the link first, so a failed POST is thrown from this suspend call by getOrThrow before
   * any flow exists. The flow starts from that link and treats a link as changed only when its
   * status differs. shouldContinue turns false once the status is CREATED or FAILED. Refetches use
   * the link UUID the POST returned, not the terminal UUID.
   */
  suspend fun linkToTerminalWithPolling(
    terminalUuid: String,
    pollingIntervalMs: Long = LINK_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<PosTerminalLink> {
    val initialPosTerminalLink = linkToTerminal(terminalUuid).getOrThrow()

    return pollFlow(
      pollIntervalMs = pollingIntervalMs,
      pushForwardTimeoutMs = pushForwardTimeoutMs,
      initialResult = initialPosTerminalLink,
      didUpdate = { prevLink, link -> prevLink.status != link.status },
      shouldContinue = { it.status !in POS_TERMINAL_LINK_FINAL_STATUSES },
      fetcher = { fetchTerminalLink(initialPosTerminalLink.uuid).getOrThrow() }
    )
  }

  /**
   * Throws PollTimeoutException when the payment still has no flow more than
   * START_PAYMENT_TIMEOUT_MS after startPaymentTime. For example, with startPaymentTime 1000, a
   * fetch at 11001 with flow null throws because 1000 + 10000 < 11001, while a fetch at exactly
   * 11000 does not. Once flow is non-null the check never throws, however late.
   */
  private fun checkStartPaymentTimeout(posPayment: PosPayment) {
    if (posPayment.flow == null && startPaymentTime + START_PAYMENT_TIMEOUT_MS <
                currentWithEpochMillis()) {
      throw (PollTimeoutException("Payment not started within ${START_PAYMENT_TIMEOUT_MS} milliseconds"))
    }
  }

  /**
   * Records the start time before the POST, so the start window also counts the time that request
   * takes. A failure to start the payment is thrown here by getOrThrow rather than returned. The
   * initial payment goes straight to pollFlow as its initial result, so only later fetches run the
   * start-timeout check.
   */
  suspend fun startPosPaymentWithPolling(
    request: PosPaymentRequest,
    pollingIntervalMs: Long = PAYMENT_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<PosPayment> {
    startPaymentTime = currentWithEpochMillis()
    val initialPayment = startPosPayment(request).getOrThrow()

    return pollForPosPayment(
      posPayment = initialPayment,
      pollingIntervalMs = pollingIntervalMs,
      pushForwardTimeoutMs = pushForwardTimeoutMs
    )
  }

  /**
   * Task counterpart of checkStartPaymentTimeout. It throws when execution_status is still null
   * more than START_TASK_TIMEOUT_MS after startTaskTime, e.g. started at 0 and fetched at 10001
   * with no execution status.
   */
  private fun checkStartTaskTimeout(taskExecution: TaskExecution) {
    if (taskExecution.execution_status == null && startTaskTime + START_TASK_TIMEOUT_MS <
      currentWithEpochMillis()) {
      throw (PollTimeoutException("Task not started within ${START_TASK_TIMEOUT_MS} milliseconds"))
    }
  }

  /**
   * Sets startTaskTime before calling executeTask, then polls from the returned execution; a
   * failed executeTask is rethrown here by getOrThrow.
   */
  suspend fun startTaskWithPolling(
    request: ExecuteTaskRequest,
    pollingIntervalMs: Long = TASK_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<TaskExecution> {
    startTaskTime = currentWithEpochMillis()
    val initialTask = executeTask(request).getOrThrow()

    return pollForTask(initialTask, pollingIntervalMs, pushForwardTimeoutMs)
  }

  /**
   * Public entry for polling an existing payment by UUID. It passes pollFlow no initial result and
   * no start-timeout check, so it never reads startPaymentTime and does not depend on this
   * instance having started the payment.
   */
  suspend fun pollForPosPayment(
    posPaymentUuid: String,
    pollingIntervalMs: Long = PAYMENT_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<PosPayment> {

    return pollFlow(
      pollIntervalMs = pollingIntervalMs,
      pushForwardTimeoutMs = pushForwardTimeoutMs,
      didUpdate = ::didPaymentUpdate,
      shouldContinue = { it.status !in POS_PAYMENT_FINAL_STATUSES },
      fetcher = { fetchPosPayment(posPaymentUuid).getOrThrow()}
    )
  }

  /**
   * Private overload used after startPosPayment. It seeds pollFlow with the payment already
   * returned and runs checkStartPaymentTimeout on each fetched payment. A payment whose flow stays
   * null therefore makes the fetcher throw PollTimeoutException.
   */
  private suspend fun pollForPosPayment(
    posPayment: PosPayment,
    pollingIntervalMs: Long = PAYMENT_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<PosPayment> {

    return pollFlow(
      pollIntervalMs = pollingIntervalMs,
      pushForwardTimeoutMs = pushForwardTimeoutMs,
      initialResult = posPayment,
      didUpdate = ::didPaymentUpdate,
      shouldContinue = { it.status !in POS_PAYMENT_FINAL_STATUSES },
      fetcher = { fetchPosPayment(posPayment.uuid).getOrThrow().also(
        block = ::checkStartPaymentTimeout)
      }
    )
  }

  /**
   * Reports a change when either the flow state or the payment status differs. The safe calls make
   * a missing flow compare as a null state, so a payment gaining its first flow counts as updated
   * whenever that flow's state is non-null.
   */
  private fun didPaymentUpdate(prevPosPayment: PosPayment, posPayment: PosPayment): Boolean {
    return (prevPosPayment.flow?.state != posPayment.flow?.state ||
            prevPosPayment.status != posPayment.status)
  }

  /**
   * Seeds pollFlow with the execution returned by executeTask and runs checkStartTaskTimeout on
   * each fetch. shouldContinue stays true until the status is TIMED_OUT, FAILED or SUCCEEDED.
   */
  private suspend fun pollForTask(
    taskExecution: TaskExecution,
    pollingIntervalMs: Long = TASK_POLL_DELAY_MS,
    pushForwardTimeoutMs: Long = MAX_POLL_DURATION_MS
  ): Flow<TaskExecution> {

    return pollFlow(
      pollIntervalMs = pollingIntervalMs,
      pushForwardTimeoutMs = pushForwardTimeoutMs,
      initialResult = taskExecution,
      didUpdate = ::didTaskUpdate,
      shouldContinue = { it.status !in TASK_FINAL_STATUSES },
      fetcher = { fetchTaskExecution(taskExecution.uuid).getOrThrow().also(
        block = ::checkStartTaskTimeout)
      }
    )
  }

  // A status change only counts if the execution status version has not gone backwards or stayed the same.
  private fun didTaskUpdate(prevTask: TaskExecution, task: TaskExecution): Boolean {
    // If either side has no execution_status, any status change counts. With both present, a
    // status change with versions 3 then 4 counts, but 3 then 3 or 4 then 3 is ignored. An
    // unchanged status never counts, whatever the versions.
    return (prevTask.status != task.status && !(prevTask.execution_status != null &&
            task.execution_status != null &&
            task.execution_status!!.version <= prevTask.execution_status!!.version
            ))
  }

  private companion object {
    /**
     * CREATED is final alongside FAILED, so shouldContinue turns false as soon as the link exists.
     */
    internal val POS_TERMINAL_LINK_FINAL_STATUSES = setOf(
      PosTerminalLink.Status.CREATED,
      PosTerminalLink.Status.FAILED
    )
    /**
     * Any other payment status keeps shouldContinue true for both payment polling flows.
     */
    internal val POS_PAYMENT_FINAL_STATUSES = setOf(
      PosPayment.Status.FAILED,
      PosPayment.Status.SUCCESSFUL
    )
    /**
     * TIMED_OUT here is a status read from the fetched execution, separate from the
     * PollTimeoutException raised by checkStartTaskTimeout.
     */
    internal val TASK_FINAL_STATUSES = setOf(
      TaskExecution.Status.TIMED_OUT,
      TaskExecution.Status.FAILED,
      TaskExecution.Status.SUCCEEDED
    )

    /**
     * Default delay between polls is 300 ms for links, payments and tasks alike, and each polling
     * method accepts an override per call.
     */
    const val LINK_POLL_DELAY_MS = 300L
    const val PAYMENT_POLL_DELAY_MS = 300L
    const val TASK_POLL_DELAY_MS = 300L
    /**
     * Default pushForwardTimeoutMs of 75000 ms for every polling method. The 10000 ms start
     * windows below are checked separately, inside the fetchers.
     */
    const val MAX_POLL_DURATION_MS = 75000L
    /**
     * Compared against startPaymentTime and startTaskTime. With the default 300 ms delay, about 33
     * poll delays fit in this window before a still-unstarted payment or task throws.
     */
    const val START_PAYMENT_TIMEOUT_MS = 10000L
    const val START_TASK_TIMEOUT_MS = 10000L
  }


}
