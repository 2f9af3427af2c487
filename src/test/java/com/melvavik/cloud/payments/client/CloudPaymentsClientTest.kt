/*
 * Tests the cloud payments client against an in-process HTTP server that decodes and encodes Wire
 * protobuf messages. Each test replaces handle, which gets the exchange and the request body and
 * returns a status code and an optional message to send back. The server starts when the test
 * instance is made and stops after each test. The client is pointed at the server's port with a
 * session token, and device is its API client for one POS device.
 */
package com.melvavik.cloud.payments.client

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest
import com.melvavik.cloud.payments.client.api.v1.Terminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel
import com.melvavik.cloud.payments.client.base.ClientOptions
import com.melvavik.cloud.payments.client.base.SessionTokenAuth
import com.squareup.wire.Message
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** The cloud client against a local HTTP server that speaks its protobuf bodies. */
@RunWith(RobolectricTestRunner::class)
class CloudPaymentsClientTest {
    /**
     * Until a test sets its own handler, every request gets a 404 with no body.
     */
    private var handle: (HttpExchange, ByteArray) -> Pair<Int, Message<*, *>?> = { _, _ -> 404 to null }
    /**
     * Port 0 lets the system pick a free port; the client reads it from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val (code, body) = handle(exchange, exchange.requestBody.readBytes())
            // A null message becomes an empty body.
            val bytes = body?.encode() ?: ByteArray(0)
            // The protobuf content type is set only when there is a message to send.
            if (body != null) exchange.responseHeaders.add("Content-Type", "application/x-protobuf")
            // In HttpExchange, a length of -1 means no body at all, whereas 0 would start a
            // chunked body of unknown length.
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
            // Closing the exchange ends the response; without it the client would wait for more.
            exchange.close()
        }
        start()
    }
    private val client = CloudPaymentsClient(
        ClientOptions(baseUrl = "http://127.0.0.1:${server.address.port}", authData = SessionTokenAuth("tok"))
    )
    /**
     * Bound to the device id "pos-1", which the handlers and the expected paths use.
     */
    private val device = client.getPosDeviceApiClient("pos-1")

    @After
    fun stop() = server.stop(0)

    @Test
    fun registersADeviceAndListsTerminalsInProtobuf() = runBlocking {
        val seen = mutableListOf<String>()
        handle = { exchange, body ->
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Auth-Token")}"
            if (exchange.requestMethod == "POST") {
                // The POST handler echoes the requested display name into the device it returns.
                200 to PosDevice("pos-1", RegisterPosDeviceRequest.ADAPTER.decode(body).display_name)
            } else {
                200 to ListTerminalsResponse(listOf(Terminal("t-1", Terminal.Status.ACTIVE, TerminalModel.KHUMO, "SN1")))
            }
        }

        val posDevice = client.registerPosDevice(RegisterPosDeviceRequest("Till 1")).getOrThrow()
        val terminals = client.getPosDeviceApiClient(posDevice)
            .listTerminals(1, 20, TerminalModel.KHUMO, TerminalModel.NEO_TOUCH, includeState = true).getOrThrow()

        assertEquals("Till 1", posDevice.display_name)
        assertEquals(listOf("t-1" to TerminalModel.KHUMO), terminals.terminals.map { it.uuid to it.model })
        // Each entry is the method, the URI and the X-Auth-Token header. The terminal models come
        // as repeated terminal_model parameters, in the order given, and the session token is sent
        // on both calls.
        assertEquals(
            listOf(
                "POST /api/pos/v1/devices tok",
                "GET /api/pos/v1/devices/pos-1/terminals?page_no=1&page_size=20&terminal_model=KHUMO&terminal_model=NEO_TOUCH&include_state=true tok",
            ),
            seen
        )
    }

    @Test
    fun aNon2xxResponseBecomesAnApiErrorWithItsProblemDetail() = runBlocking {
        handle = { exchange, _ ->
            if (exchange.requestURI.path.endsWith("p-9")) {
                // Only the path ending in p-9 gets a ProblemDetail body; any other path gets a 409
                // with no body.
                404 to ProblemDetail(ProblemTypes.ENTITY_NOT_FOUND.typeUri, "Not found", 404, "no payment p-9")
            } else {
                409 to null
            }
        }

        val error = device.fetchPosPayment("p-9").exceptionOrNull() as ApiErrorException
        assertEquals("GET /api/pos/v1/devices/pos-1/payments/p-9 404", "${error.httpMethod} ${error.requestPath} ${error.httpStatusCode}")
        assertEquals(ProblemTypes.ENTITY_NOT_FOUND, error.problemType)
        assertEquals("no payment p-9", error.problemDetail.detail)

        // a body that is no ProblemDetail: the status line stands in for it
        val bare = device.cancelPosPayment("p-1").exceptionOrNull() as ApiErrorException
        // With no body to decode, the problem type is unspecified and the detail is filled from
        // the status: 409 and its reason phrase, Conflict.
        assertEquals(ProblemTypes.PROBLEM_TYPE_UNSPECIFIED, bare.problemType)
        assertEquals(409 to "Conflict", bare.problemDetail.status to bare.problemDetail.title)
    }

    @Test
    fun paymentPollingEndsOnATerminalStatus() = runBlocking {
        // The GETs return a pending payment, then a successful one.
        val fetched = listOf(
            PosPayment("pay-1", status = PosPayment.Status.PENDING, flow = PosPayment.Flow(PosPayment.Flow.State.AUTHORISING)),
            PosPayment("pay-1", status = PosPayment.Status.SUCCESSFUL, flow = PosPayment.Flow(PosPayment.Flow.State.COMPLETED)),
        )
        // Counts the GET requests, that is the polls.
        var fetches = 0
        handle = { exchange, body ->
            if (exchange.requestMethod == "POST") {
                val request = PosPaymentRequest.ADAPTER.decode(body)
                200 to PosPayment("pay-1", request.request_uuid, PosPayment.Status.PENDING, flow = PosPayment.Flow(PosPayment.Flow.State.WAITING_FOR_CARD))
            } else {
                // minOf keeps the index at the last entry, so a third poll would still get the
                // successful payment and not go out of range.
                200 to fetched[minOf(fetches++, fetched.lastIndex)]
            }
        }

        val statuses = mutableListOf<PosPayment.Status>()
        // join waits until the flow completes, which happens only when polling stops.
        launch {
            device.startPosPaymentWithPolling(PosPaymentRequest("req-1"), pollingIntervalMs = 10)
                .collect { statuses += it.status }
        }.join()

        // The first PENDING is the POST's answer, the second the first poll; the second poll is
        // SUCCESSFUL and ends the flow, so there are exactly 2 fetches.
        assertEquals(listOf(PosPayment.Status.PENDING, PosPayment.Status.PENDING, PosPayment.Status.SUCCESSFUL), statuses)
        assertEquals(2, fetches)
    }
}
