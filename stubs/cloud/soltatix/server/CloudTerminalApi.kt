// Stand-in for the cloud-terminal API (the Cloud Payments POS API under /api/pos/v1/, Wire protobuf
// bodies) and for the cloud-integrated terminals behind it; part of the stand-in server, not the real service.
package cloud.soltatix.server

import com.melvavik.api.v1.ProblemDetail
import com.melvavik.cloud.payments.client.api.v1.Amount
import com.melvavik.cloud.payments.client.api.v1.Business
import com.melvavik.cloud.payments.client.api.v1.ExecuteTaskRequest
import com.melvavik.cloud.payments.client.api.v1.ListPosTerminalLinksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTasksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.PosLinkDetails
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.cloud.payments.client.api.v1.TaskExecutionSummary
import com.melvavik.cloud.payments.client.api.v1.Terminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel
import com.melvavik.cloud.payments.client.api.v1.TerminalOnlineStatus
import com.squareup.wire.Message
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.math.BigDecimal
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Answers each call of `CloudPaymentsClient` and `PosDeviceClient` with the message they read, and
 * errors as a `ProblemDetail` of the problem type the callers tell apart. Requests are signed in
 * with the core API's tokens. A cloud terminal is given to a user at the console; a POS device
 * registered by that user links to it, charges on it and prints on it. Links, payments and print
 * tasks advance one step on each tick of the stand-in's clock ([stepMillis], 0 for none) or on
 * [next]; a payment ends approved or declined as [approve] says when it reaches its end.
 */
class CloudTerminalApi(private val server: StandInServer) : HttpHandler {
    class Device(val uuid: String, val name: String, val user: StandInServer.User)
    class CloudTerminal(val uuid: String, val serial: String, val model: TerminalModel, val user: StandInServer.User)
    class Link(val uuid: String, val device: Device, val terminal: CloudTerminal, var status: PosTerminalLink.Status)

    /** A payment on a terminal: the flow states it goes through, one a step. */
    class Payment(val uuid: String, val request: PosPaymentRequest, val link: Link) {
        val states = listOfNotNull(
            PosPayment.Flow.State.INITIALISING,
            PosPayment.Flow.State.ASK_FOR_TIP.takeIf { request.options?.ask_for_tip == true },
            PosPayment.Flow.State.WAITING_FOR_CARD, PosPayment.Flow.State.CARD_PRESENTED,
            PosPayment.Flow.State.WAITING_FOR_PIN, PosPayment.Flow.State.AUTHORISING, PosPayment.Flow.State.COMPLETED,
        )
        val startTime = System.currentTimeMillis()
        var step = 0
        var status = PosPayment.Status.PENDING
        var cancel: PosPayment.CancelStatus? = null
        var result: PosPayment.Result? = null
        var failure: PosPayment.FailureResult? = null
        /** The tip: the one the request includes, or the one entered on the terminal while it asks. */
        var tip: Amount? = request.options?.tip_amount
        val state get() = states[step]
        val running get() = status == PosPayment.Status.PENDING
    }

    class Task(val uuid: String, val request: ExecuteTaskRequest, val device: Device, val terminal: CloudTerminal, val payment: Payment) {
        val requestedAt: Instant = Instant.now()
        var status = TaskExecution.Status.QUEUED
        var startedAt: Instant? = null
        var updatedAt: Instant? = null
        var version = 0
        var details = emptyMap<String, String>()
    }

    private class Problem(val type: ProblemTypes, val status: Int, detail: String) : Exception(detail)

    /** Whether cloud payments are approved when they reach their end (else declined). */
    @Volatile var approve = true

    /** Milliseconds between the clock's steps; 0 stops the clock, and only [next] advances. */
    @Volatile var stepMillis = 1000L

    val devices = mutableListOf<Device>()
    val terminals = mutableListOf<CloudTerminal>()
    val links = mutableListOf<Link>()
    val payments = mutableListOf<Payment>()
    val tasks = mutableListOf<Task>()
    private var lastStep = System.currentTimeMillis()
    private val clock = Executors.newSingleThreadScheduledExecutor { Thread(it, "cloud terminal clock").apply { isDaemon = true } }

    init {
        clock.scheduleWithFixedDelay({
            val millis = stepMillis
            if (millis > 0 && System.currentTimeMillis() - lastStep >= millis) next()
        }, 50, 50, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        clock.shutdownNow()
    }

    /** Gives the user's business a cloud terminal, online. */
    fun addTerminal(user: StandInServer.User, serial: String, model: TerminalModel): CloudTerminal = synchronized(server) {
        terminals.removeAll { it.serial == serial }
        CloudTerminal(UUID.randomUUID().toString(), serial, model, user).also { terminals += it }
    }

    /** The person at a terminal that asks for a tip enters one (in cents); its payment then goes on. */
    fun tip(cents: Long) = synchronized(server) {
        payments.filter { it.running && it.state == PosPayment.Flow.State.ASK_FOR_TIP }.forEach {
            it.tip = Amount(it.request.amount?.currency_code.orEmpty(), cents)
            advance(it)
        }
    }

    /** Advances each pending link, running payment and running print task by one step. */
    fun next() = synchronized(server) {
        lastStep = System.currentTimeMillis()
        links.filter { it.status == PosTerminalLink.Status.PENDING_CREATION }.forEach { it.status = PosTerminalLink.Status.CREATED }
        payments.filter { it.running }.forEach(::advance)
        tasks.filter { it.status == TaskExecution.Status.QUEUED || it.status == TaskExecution.Status.IN_PROGRESS }.forEach(::advance)
    }

    private fun advance(payment: Payment) {
        if (payment.cancel == PosPayment.CancelStatus.REQUESTED) {
            payment.cancel = PosPayment.CancelStatus.SUCCESS
            payment.status = PosPayment.Status.FAILED
            payment.failure = PosPayment.FailureResult(PosPayment.FailureResult.FailureReason.CANCELLED, "Cancelled")
            return
        }
        payment.step++
        if (payment.state != PosPayment.Flow.State.COMPLETED) return
        val approved = approve
        payment.status = if (approved) PosPayment.Status.SUCCESSFUL else PosPayment.Status.FAILED
        if (!approved) payment.failure = PosPayment.FailureResult(PosPayment.FailureResult.FailureReason.DECLINE, "Declined")
        // The retrieval reference number and the authorisation id of the result are random digits
        // made here by digits(), not values that come from a card's authorisation, so nothing
        // outside this class can confirm them.
        payment.result = PosPayment.Result(
            outcome = if (approved) "approved" else "declined",
            final_amount = total(payment),
            retrieval_reference_number = digits(12),
            merchant_id = payment.link.terminal.user.merchantId,
            terminal_id = payment.link.terminal.serial,
            authorization_id = if (approved) digits(6) else "",
            authorization_code = if (approved) "00" else "05",
            payment_flow_start_time = payment.startTime,
        ).also {
            // the merchant's charge, as the core API finds, refunds and renders it
            val amount = it.final_amount!!
            server.transactions += StandInServer.Txn(
                "charge", payment.request.request_uuid, it.merchant_id, amount.units, amount.currency_code, payment.request.metadata,
                mapOf("terminal" to it.terminal_id), if (approved) "approved_confirmed" else "declined", false,
                transactionId = payment.uuid, authorizationId = it.authorization_id, rrn = it.retrieval_reference_number,
            )
        }
    }

    /** The terminal prints the payment's receipt (shown on the console), if it has a printer. */
    private fun advance(task: Task) {
        task.version++
        task.updatedAt = Instant.now()
        if (task.status == TaskExecution.Status.QUEUED) {
            task.status = TaskExecution.Status.IN_PROGRESS
            task.startedAt = task.updatedAt
            return
        }
        if (task.terminal.model != TerminalModel.KHUMO_PRINT) {
            task.status = TaskExecution.Status.FAILED
            task.details = mapOf("error_code" to "1105", "error_message" to "The terminal has no printer")
            return
        }
        val payment = task.payment
        val lines = listOfNotNull(
            task.terminal.user.name,
            (if (task.request.task_reference?.print_transaction_receipt?.reprint == true) "Reprint " else "") +
                "Sale ${money(total(payment))}",
            payment.result?.outcome ?: payment.status.name,
            payment.result?.authorization_id?.takeIf { it.isNotEmpty() }?.let { "Authorisation $it" },
            payment.result?.retrieval_reference_number?.let { "Reference $it" },
            Instant.ofEpochMilli(payment.startTime).toString(),
        )
        lines.forEach { println("[cloud terminal ${task.terminal.serial}] $it") }
        System.out.flush()
        task.status = TaskExecution.Status.SUCCEEDED
    }

    override fun handle(exchange: HttpExchange) = exchange.use {
        val reply: Message<*, *> = try {
            synchronized(server) { answer(exchange, exchange.requestBody.readBytes()) }
        } catch (e: Problem) {
            exchange.responseHeaders.set("Content-Type", CONTENT_TYPE)
            val bytes = ProblemDetail(e.type.typeUri, e.type.name, e.status, e.message).encode()
            exchange.sendResponseHeaders(e.status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return@use
        }
        val bytes = reply.encode()
        exchange.responseHeaders.set("Content-Type", CONTENT_TYPE)
        exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange, body: ByteArray): Message<*, *> {
        val user = server.signedIn { exchange.requestHeaders.getFirst(it) }
            ?: throw Problem(ProblemTypes.UNAUTHENTICATED, 401, "Not signed in")
        val path = exchange.requestURI.rawPath.trimEnd('/').removePrefix("/api/pos/v1/devices").split('/').drop(1).map(::decode)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val method = exchange.requestMethod
        if (path.isEmpty() && method == "POST") {
            val request = RegisterPosDeviceRequest.ADAPTER.decode(body)
            val device = Device(UUID.randomUUID().toString(), request.display_name, user).also { devices += it }
            return message(device)
        }
        val device = devices.firstOrNull { it.uuid == path.firstOrNull() } ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No POS device ${path.firstOrNull()}")
        if (device.user !== user) throw Problem(ProblemTypes.UNAUTHORIZED_POS_DEVICE, 403, "The POS device belongs to another business")
        val route = method + " " + path.drop(1).mapIndexed { i, part -> if (i % 2 == 1) "*" else part }.joinToString("/")
        val id = path.getOrNull(2)
        return when (route) {
            "GET " -> message(device)
            "GET terminals" -> {
                val models = query.filter { it.first == "terminal_model" }.map { it.second }
                val pageNo = query.firstOrNull { it.first == "page_no" }?.second?.toIntOrNull() ?: 0
                val pageSize = query.firstOrNull { it.first == "page_size" }?.second?.toIntOrNull() ?: 20
                val state = query.any { it.first == "include_state" && it.second == "true" }
                val found = terminals.filter { it.user === user && (models.isEmpty() || it.model.name in models) }
                ListTerminalsResponse(found.drop(pageNo * pageSize).take(pageSize).map { message(it, state) })
            }
            "GET terminals/*" -> message(terminal(user, id), true)
            "POST terminals/*/link" -> {
                val terminal = terminal(user, id)
                links.filter { it.terminal === terminal && it.status.live }.forEach { it.status = PosTerminalLink.Status.DISCONNECTED }
                message(Link(UUID.randomUUID().toString(), device, terminal, PosTerminalLink.Status.PENDING_CREATION).also { links += it })
            }
            "GET terminals/*/link" -> message(
                links.lastOrNull { it.device === device && it.terminal === terminal(user, id) && it.status.live }
                    ?: throw Problem(ProblemTypes.TERMINAL_NOT_LINKED, 404, "The terminal is not linked to this POS device")
            )
            "GET links" -> ListPosTerminalLinksResponse(links.filter { it.device === device && it.status.live }.map(::message))
            "GET links/*" -> message(link(device, id))
            "DELETE links/*" -> message(link(device, id).apply { status = PosTerminalLink.Status.DISCONNECTED })
            "POST payments" -> startPayment(device, PosPaymentRequest.ADAPTER.decode(body))
            "GET payments" -> {
                val requestUuid = query.firstOrNull { it.first == "request_uuid" }?.second
                message(payments.lastOrNull { it.link.device === device && it.request.request_uuid == requestUuid }
                    ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No payment for request $requestUuid"))
            }
            "GET payments/*" -> message(payment(device, id))
            "POST payments/*/cancel" -> {
                val payment = payment(device, id)
                val cancellable = payment.running && payment.cancel == null && payment.states.indexOf(PosPayment.Flow.State.AUTHORISING) > payment.step
                if (!cancellable) throw Problem(ProblemTypes.UNABLE_TO_CANCEL_PAYMENT, 409, "The payment can no longer be cancelled")
                payment.cancel = PosPayment.CancelStatus.REQUESTED
                message(payment)
            }
            "POST tasks" -> startTask(device, ExecuteTaskRequest.ADAPTER.decode(body))
            "GET tasks" -> {
                val requestUuid = query.firstOrNull { it.first == "request_uuid" }?.second
                val pageNo = query.firstOrNull { it.first == "page_no" }?.second?.toIntOrNull() ?: 0
                val pageSize = query.firstOrNull { it.first == "page_size" }?.second?.toIntOrNull() ?: 20
                val found = tasks.filter { it.device === device && (requestUuid == null || it.request.request_uuid == requestUuid) }
                ListTasksResponse(found.drop(pageNo * pageSize).take(pageSize).map {
                    TaskExecutionSummary(it.uuid, it.request.request_uuid, TASK_NAME, it.status, it.requestedAt, it.startedAt, it.updatedAt, it.version)
                })
            }
            "GET tasks/*" -> message(tasks.firstOrNull { it.device === device && it.uuid == id } ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No task $id"))
            else -> throw Problem(ProblemTypes.INVALID_API_REQUEST, 404, "No endpoint $method ${exchange.requestURI.rawPath}")
        }
    }

    /** Starts a payment on the linked terminal, unless the link is gone or the terminal is busy. */
    private fun startPayment(device: Device, request: PosPaymentRequest): Message<*, *> {
        payments.lastOrNull { it.link.device === device && it.request.request_uuid == request.request_uuid && request.request_uuid.isNotEmpty() }
            ?.let { throw Problem(ProblemTypes.DUPLICATE_REQUEST, 409, "A payment for request ${request.request_uuid} exists") }
        val link = links.firstOrNull { it.uuid == request.pos_terminal_link_uuid && it.device === device && it.status == PosTerminalLink.Status.CREATED }
            ?: throw Problem(ProblemTypes.TERMINAL_NOT_LINKED, 409, "The terminal is not linked to this POS device")
        if (payments.any { it.link.terminal === link.terminal && it.running }) throw Problem(ProblemTypes.TERMINAL_BUSY, 409, "The terminal is busy")
        if ((request.amount?.units ?: 0) <= 0) throw Problem(ProblemTypes.INVALID_API_REQUEST, 400, "No amount")
        return message(Payment(UUID.randomUUID().toString(), request, link).also { payments += it })
    }

    /** Starts printing a payment's receipt on the terminal (of the link, or named). */
    private fun startTask(device: Device, request: ExecuteTaskRequest): Message<*, *> {
        val print = request.task_reference?.print_transaction_receipt
            ?: throw Problem(ProblemTypes.INVALID_API_REQUEST, 400, "Only print_transaction_receipt tasks are known")
        val terminal = links.firstOrNull { it.uuid == request.pos_terminal_link_uuid && it.device === device && it.status == PosTerminalLink.Status.CREATED }?.terminal
            ?: terminals.firstOrNull { it.uuid == request.terminal_uuid && it.user === device.user }
            ?: throw Problem(ProblemTypes.TERMINAL_NOT_LINKED, 409, "No terminal to print on")
        val payment = payments.lastOrNull { it.link.device.user === device.user && print.pos_transaction_reference in listOf(it.uuid, it.request.request_uuid) }
            ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No payment ${print.pos_transaction_reference}")
        return message(Task(UUID.randomUUID().toString(), request, device, terminal, payment).also { tasks += it })
    }

    private fun terminal(user: StandInServer.User, uuid: String?) =
        terminals.firstOrNull { it.uuid == uuid && it.user === user } ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No terminal $uuid")

    private fun link(device: Device, uuid: String?) =
        links.firstOrNull { it.uuid == uuid && it.device === device } ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No link $uuid")

    private fun payment(device: Device, uuid: String?) =
        payments.firstOrNull { it.uuid == uuid && it.link.device === device } ?: throw Problem(ProblemTypes.ENTITY_NOT_FOUND, 404, "No payment $uuid")

    // ---- messages

    private fun business(user: StandInServer.User) = Business(user.businessUUID, user.name)

    private fun message(device: Device) = PosDevice(device.uuid, device.name, business(device.user))

    private fun message(terminal: CloudTerminal, state: Boolean): Terminal {
        val link = links.lastOrNull { it.terminal === terminal && it.status.live }
        return Terminal(
            uuid = terminal.uuid, status = Terminal.Status.ACTIVE, model = terminal.model, serial_number = terminal.serial,
            business = business(terminal.user),
            linked_pos = link?.let { PosLinkDetails(it.uuid, it.device.uuid, it.device.name) },
            online_status = if (state) TerminalOnlineStatus(true, payments.any { it.link.terminal === terminal && it.running }) else null,
        )
    }

    private fun message(link: Link) = PosTerminalLink(
        uuid = link.uuid, status = link.status, pos_device = message(link.device), terminal = message(link.terminal, false),
    )

    private fun message(payment: Payment) = PosPayment(
        uuid = payment.uuid, request_uuid = payment.request.request_uuid, status = payment.status, amount = payment.request.amount,
        pos_terminal_link = message(payment.link), request_options = payment.request.options,
        flow = PosPayment.Flow(payment.state), cancel_status = payment.cancel, result = payment.result,
        metadata = payment.request.metadata, tip_amount = payment.tip, failure_result = payment.failure,
    )

    private fun message(task: Task) = TaskExecution(
        uuid = task.uuid, request_uuid = task.request.request_uuid, status = task.status, target = message(task.terminal, false),
        requested_by = message(task.device), requested_at = task.requestedAt,
        task_details = TaskExecution.TaskDetail(TASK_NAME, task.request.task_reference, task.request.parameters),
        execution_status = task.startedAt?.let { TaskExecution.ExecutionStatus(it, task.details, task.updatedAt, task.version) },
    )

    private val PosTerminalLink.Status.live get() = this == PosTerminalLink.Status.PENDING_CREATION || this == PosTerminalLink.Status.CREATED

    private fun total(payment: Payment) = Amount(
        payment.request.amount?.currency_code.orEmpty(), (payment.request.amount?.units ?: 0) + (payment.tip?.units ?: 0)
    )

    private fun money(amount: Amount) = "${amount.currency_code.uppercase()} ${BigDecimal.valueOf(amount.units, 2)}"

    fun show(): List<String> = synchronized(server) {
        terminals.map { t -> "cloud terminal ${t.serial} ${t.model} of ${t.user.login}" + (links.lastOrNull { it.terminal === t && it.status.live }?.let { " linked to ${it.device.name} (${it.status})" } ?: "") } +
            payments.map { "cloud payment ${it.request.request_uuid} ${money(total(it))} on ${it.link.terminal.serial}: ${it.status} ${it.state}" + (it.cancel?.let { c -> " cancel $c" } ?: "") } +
            tasks.map { "cloud print ${it.payment.request.request_uuid} on ${it.terminal.serial}: ${it.status}" }
    }

    private companion object {
        const val CONTENT_TYPE = "application/x-protobuf"
        const val TASK_NAME = "print_transaction_receipt"

        fun digits(count: Int) = (1..count).joinToString("") { Random.nextInt(10).toString() }

        fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
    }
}
